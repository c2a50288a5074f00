/*
 * Rewrites a page's text by finding each webfaster:script element and replacing it with generated
 * JavaScript. translateWebfasterScript is the entry point. A "validation" element goes to
 * validationScript, and a "control" element goes to buildPageScript, which walks the element's
 * event children and dispatches on their type to the input, form, body, checkbox, listbox,
 * MultiSelect and tree builders, each returning lines of script. A library script tag is emitted
 * only when containsText does not find its file name in the current page text. Because that text
 * is the running result, includes added by earlier replacements are seen by later ones; elements
 * of any other type stay as they are.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * <p>
 * Title: webfaster script processor
 * </p>
 * <p>
 * Description: translate webfaster script to javascript
 * </p>
 */

public class WebfasterScriptParser {

	/**
	 * Element name searched for in the page; every element with this name is a candidate for
	 * replacement.
	 */
	private static String scriptTag = "webfaster:script";
	

	/**
	 * Binds handlers to each comma-separated element id in nameList, choosing the set by keyType:
	 * nonSpecialChar, double, date or custom, compared case-insensitively. A missing or unknown
	 * keyType matches no branch, so the result is an empty string. For example, nameList "a,b"
	 * with keyType "double" yields three lines for a, then three for b.
	 */
	private static String inputScript(XmlNode node){

		StringBuffer script = new StringBuffer("");

		String nameList = node.getAttribute("nameList");
		String keyType = node.getAttribute("keyType");

		// disableChinese only matters in the nonSpecialChar and custom branches; the double branch
		// always sets imeMode to disabled, and the date branch never touches it.
		boolean disableChinese = SysUtil.getBoolean(node
				.getAttribute("disableChinese"));

		ArrayList list = SysUtil.translateStringToArrayList(nameList, ",");

		for (int i = 0; i < list.size(); i++) {
			String temp = ((String) list.get(i));

			// Blank entries, as the middle one in "a,,b", are skipped so no handler is bound to an
			// empty id.
			if (StringUtil.isNullString(temp)) {
				continue;
			}
			
			// A null exclusion is replaced with "" because appending a null String to a
			// StringBuffer writes the text null into the generated call.
			String exclusion = node.getAttribute("exclusion");
			if (StringUtil.isNullString(exclusion)) {
				exclusion = "";
			}

			// The key-press filter receives exclusion as its argument, and the paste handler below
			// depends on disableChinese.
			if ("nonSpecialChar".equalsIgnoreCase(keyType)) {
				script.append(new StringBuffer(
						"SysUtil.setElementEvent(\"").append(temp).append(
						"\",\"onKeyPress\",\"DomUtil.inputNumberOrCharOnlyEx('")
						.append(exclusion).append("')\");\r\n").toString());

				// With disableChinese the field's IME is disabled and pasting goes through
				// pasteCommonCharOnly; otherwise the paste handler is
				// pasteChineseOrCharOrNumberOnly.
				if (disableChinese) {
					script.append(new StringBuffer(
							"document.getElementById(\"").append(temp).append(
							"\").style.imeMode=\"disabled\";\r\n").toString());
					script.append(new StringBuffer(
							"SysUtil.setElementEvent(\"").append(temp).append(
							"\",\"onPaste\",\"DomUtil.pasteCommonCharOnly()\");\r\n").toString());
				}else{
					script.append(new StringBuffer(
							"SysUtil.setElementEvent(\"").append(temp).append(
							"\",\"onPaste\",\"DomUtil.pasteChineseOrCharOrNumberOnly()\");\r\n").toString());
				}
			} else if ("double".equalsIgnoreCase(keyType)) {
				script.append(new StringBuffer("SysUtil.setElementEvent(\"")
						.append(temp).append(
								"\",\"onKeyPress\",\"DomUtil.inputFloatOnly()\");\r\n")
						.toString());
				script.append(new StringBuffer("SysUtil.setElementEvent(\"")
						.append(temp).append(
								"\",\"onPaste\",\"DomUtil.pasteFloatOnly()\");\r\n")
						.toString());

				script.append(new StringBuffer("document.getElementById(\"")
						.append(temp).append(
								"\").style.imeMode=\"disabled\";\r\n")
						.toString());
			} else if ("date".equalsIgnoreCase(keyType)) {
				// Date fields become read-only and open fPopUpCalendarDlg on click;
				// buildPageScript reads keyType again to decide whether to include
				// jdls_calendar.js.
				script.append(new StringBuffer("document.getElementById(\"")
						.append(temp).append("\").readOnly=true;\r\n")
						.toString());

				script.append(new StringBuffer("SysUtil.setElementEvent(\"")
						.append(temp).append(
								"\",\"onClick\",\"fPopUpCalendarDlg(this)\");\r\n")
						.toString());
			} else if ("custom".equalsIgnoreCase(keyType)) {
				// Same shape as nonSpecialChar, but exclusion is also passed to whichever paste
				// handler is chosen.
				script
						.append(new StringBuffer("SysUtil.setElementEvent(\"")
								.append(temp).append("\",\"onKeyPress\",\"DomUtil.inputMyDefineChar('").append(
										exclusion).append("')\");\r\n")
								.toString());
				
				if(disableChinese){
					script.append(new StringBuffer(
							"document.getElementById(\"").append(temp).append(
							"\").style.imeMode=\"disabled\";\r\n").toString());
					script.append(new StringBuffer(
							"SysUtil.setElementEvent(\"").append(temp).append(
							"\",\"onPaste\",\"DomUtil.pasteCustomCharOnly('").append(exclusion).append("')\");\r\n").toString());
				}else{
					script.append(new StringBuffer(
							"SysUtil.setElementEvent(\"").append(temp).append(
							"\",\"onPaste\",\"DomUtil.pasteChineseAndCustomCharOnly('").append(exclusion).append("')\");\r\n").toString());
				}				
			}
		}
		return script.toString();
	}

	/**
	 * Emits one script block that configures the validation framework, preceded by the
	 * jdls_validation_framework.js include when content does not already name that file.
	 * ValidationRoot and ValidationFailCssStyle are set only when their attributes are non-empty,
	 * then the framework is initialized from a config file or from inline XML, and
	 * initAllFieldTitle is always called last.
	 */
	private static  String validationScript(String content,XmlNode node){

		// The three attribute values are XML-unencoded here and passed through filterForJS only
		// when written into the script.
		String validationRoot = StringUtil.toUnEncodedXml(node
				.getAttribute("validationRoot"));

		String validationFailCssStyle = StringUtil.toUnEncodedXml(node
				.getAttribute("validationFailCssStyle"));

		String validationConfigFile = StringUtil.toUnEncodedXml(node
				.getAttribute("validationConfigFile"));

		String originXmlContent = node.getValueStr();

		// The element's inner markup is wrapped in an XML declaration and a validation-config
		// root, so the inline rules need no root of their own. This text is used only when
		// validationConfigFile is empty.
		String xmlContent = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"GBK\"?>")
				.append("<validation-config lang=\"auto\">").append(
						originXmlContent).append("</validation-config>")
				.toString();

		StringBuffer strScript = new StringBuffer("");

		// content is the page text after earlier replacements, so a second validation element does
		// not repeat the include added by the first.
		if(!containsText(content,"jdls_validation_framework.js")){
			strScript.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_validation_framework.js\"></script>\r\n");
		}
		// start script
		strScript.append("<script language=\"javascript\">\r\n");

		if (!StringUtil.isNullString(validationRoot)) {
			strScript.append(new StringBuffer("	  ValidationRoot=\"").append(
					StringUtil.filterForJS(validationRoot)).append("\";\r\n")
					.toString());
		}

		if (!StringUtil.isNullString(validationFailCssStyle)) {
			strScript.append(new StringBuffer("	  ValidationFailCssStyle=\"")				
					.append(StringUtil.filterForJS(validationFailCssStyle))
					.append("\";\r\n").toString());
		}

		// A config file takes precedence: when validationConfigFile is set, the inline XML built
		// above is ignored.
		if (!StringUtil.isNullString(validationConfigFile)) {
			strScript.append(new StringBuffer("	  ValidationFramework.init(\"")
					.append(StringUtil.filterForJS(validationConfigFile)).append(
							"\");\r\n").toString());
		} else {
			strScript.append(new StringBuffer("	  ValidationFramework.initByXmlContent(\"")
					.append(StringUtil.filterForJS(xmlContent)).append(
							"\");\r\n").toString());
		}

		strScript.append("	  ValidationFramework.initAllFieldTitle();\r\n"); 

		strScript.append("</script>\r\n");
		return strScript.toString();
	}
	
	/**
	 * Plain substring test, so any occurrence counts; "my_dtree.js" in the page also satisfies a
	 * check for "dtree.js". content must be non-null, since indexOf is called on it.
	 */
	private static boolean containsText(String content,String text){
		if(content.indexOf(text) == -1){
			return false;
		}
		return true;				
	}
	
	/**
	 * Returns focus and drag lines for a body event, or an empty string when neither firstElement
	 * nor a true disableDrag is given. With searchAreaId set, the focus call is wrapped in a test
	 * that the area's style.display is the empty string.
	 */
	private static String bodyScript(XmlNode node){
		StringBuffer script = new StringBuffer("");
		String firstElement = node.getAttribute("firstElement");
		String disableDrag = node.getAttribute("disableDrag");
		String searchAreaId = node.getAttribute("searchAreaId");
		
		if(!StringUtil.isNullString(firstElement)){
			if(StringUtil.isNullString(searchAreaId)){
				script.append(new StringBuffer("document.getElementById(\"")
				.append(firstElement).append("\").focus();\r\n").toString());
			}else{					
				script.append(new StringBuffer("if(document.getElementById(\"")
						.append(searchAreaId).append("\").style.display == \"\"){\r\n").toString());
				script.append(new StringBuffer("    document.getElementById(\"")
				.append(firstElement).append("\").focus();\r\n").toString());
				script.append("}\r\n");
			}					
		}
		
		// Only a value that SysUtil.getBoolean reads as true adds the dragenter handler, which
		// returns false.
		if(SysUtil.getBoolean(disableDrag)){
			script.append("document.body.ondragenter=function(){return false};\r\n");
		}
		
		return script.toString();		
	}
	
	/**
	 * Builds the replacement for a control element. The webfaster_action.js and jdls_util.js
	 * includes come first, each when absent. Next, the inline script is assembled from the event
	 * children in document order. Finally, the calendar, MultiSelect and tree includes are added
	 * as those children require. The inline block is kept in its own buffer so that it can be
	 * appended after every include.
	 */
	private static String buildPageScript(String content,XmlNode node){
		String originXmlContent = node.getValueStr();

		StringBuffer strScript = new StringBuffer("");
		
		if(!containsText(content,"webfaster_action.js")){
			strScript.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=webfaster_action.js\"></script>\r\n");
		}
		
		if(!containsText(content,"jdls_util.js")){
			strScript.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_util.js\"></script>\r\n");
		}
		
		StringBuffer innerScript = new StringBuffer("");

		// start script
		innerScript.append("<script language=\"javascript\">\r\n");

		// The flags and tree file list are filled during the loop, because which libraries are
		// needed is known only after every event child has been visited.
		XmlNode[] childNodes;
		boolean containsCalendar = false;
		boolean containsMultiSelect = false;
		boolean containsTree = false;
		String treeType = null;
		ArrayList treeFiles = new ArrayList();
		
		// A null node list skips the loop, leaving only the unconditional includes and an empty
		// script block.
		if ((childNodes = XmlUtil.getElementNodeList(originXmlContent,
				"event")) != null) {
			for (int i = 0; i < childNodes.length; i++) {
				String type = childNodes[i].getAttribute("type");
				// An event whose type matches none of these branches adds nothing.
				if ("checkbox".equalsIgnoreCase(type)) {
					innerScript.append(checkboxScript(childNodes[i]));
				} else if ("listbox".equalsIgnoreCase(type)) {
					innerScript.append(listboxScript(childNodes[i]));
				} else if ("form".equalsIgnoreCase(type)) {
					innerScript.append(formScript(childNodes[i]));
				} else if ("body".equalsIgnoreCase(type)) {
					innerScript.append(bodyScript(childNodes[i]));
				} else if ("input".equalsIgnoreCase(type)) {
					innerScript.append(inputScript(childNodes[i]));
					// keyType is read again here. An input event with no keyType attribute
					// does not count as a date input.
					String keyType = childNodes[i].getAttribute("keyType");
					
					if("date".equalsIgnoreCase(keyType)){
						containsCalendar = true;
					}
				} else if ("MultiSelect".equalsIgnoreCase(type)) {
					containsMultiSelect = true;
					innerScript.append(multiSelectScript(childNodes[i]));
				}else if ("tree".equalsIgnoreCase(type)) {
					containsTree = true;
					// treeType is read per tree, and each tree contributes its own file name;
					// String.valueOf turns a missing treeType into the text null rather than
					// throwing.
					treeType = childNodes[i].getAttribute("treeType");
					treeFiles.add(new StringBuffer(String.valueOf(treeType)).append(".js").toString());
					innerScript.append(treeScript(childNodes[i]));
				}
			}
		}
		
		
		innerScript.append("</script>\r\n");
		
		// The calendar include is added only when some input event had keyType date and the page
		// does not already name jdls_calendar.js.
		if(containsCalendar && !containsText(content,"jdls_calendar.js")){
			strScript.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_calendar.js\"></script>\r\n");
		}
		
		if(containsMultiSelect && !containsText(content,"MultiSelect.js")){
			strScript.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=MultiSelect.js\"></script>\r\n");
		}
		
		// For trees, dtree.js comes first, then one file per tree type in the order the trees
		// appeared, each skipped when the page text already contains its name.
		if(containsTree){
			if(!containsText(content,"dtree.js")){
				strScript.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=dtree.js\"></script>\r\n");
			}
			for(int i=0;i<treeFiles.size();i++){
				String treeFile = (String)treeFiles.get(i);
				if(!containsText(content,treeFile)){
					strScript.append(new StringBuffer("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=").append(treeFile).append("\"></script>\r\n").toString());
				}
			}
		}
		
		// The inline block is appended last, so the handlers it registers come after every library
		// include in the page.
		strScript.append(innerScript.toString());
		
		return strScript.toString();		
	}

	/**
	 * Assigns tabIndex values from tabIndexOrder, and with a true autoFocus binds the form's
	 * onKeyPress to FormUtil.nextFocusEx. The index is the entry's position plus one, counting
	 * skipped blanks, so "a,,b" gives a the value 1 and b the value 3.
	 */
	private static String formScript(XmlNode node) {

		StringBuffer script = new StringBuffer("");

		String name = node.getAttribute("name");
		String autoFocus = node.getAttribute("autoFocus");
		String tabIndexOrder = node.getAttribute("tabIndexOrder");
		String searchAreaId = node.getAttribute("searchAreaId");

		ArrayList list = SysUtil.translateStringToArrayList(tabIndexOrder, ",");

		for (int i = 0; i < list.size(); i++) {
			String temp = ((String) list.get(i));

			if (StringUtil.isNullString(temp)) {
				continue;
			}

			script.append(new StringBuffer("document.").append(name).append(".")
					.append(temp).append(".tabIndex=\"").append(
							String.valueOf(i + 1)).append("\";\r\n").toString());
		}

		// When searchAreaId is given, it is passed to nextFocusEx as a second, single-quoted
		// argument; otherwise only this is passed.
		if (SysUtil.getBoolean(autoFocus)) {
			if(StringUtil.isNullString(searchAreaId)){
				script.append(new StringBuffer("SysUtil.setElementEvent(\"")
						.append(name).append(
								"\",\"onKeyPress\",\"FormUtil.nextFocusEx(this)\");\r\n")
						.toString());
			}else{				
				script.append(new StringBuffer("SysUtil.setElementEvent(\"")
				.append(name).append(
						"\",\"onKeyPress\",\"FormUtil.nextFocusEx(this,'").append(searchAreaId).append("')\");\r\n")
						.toString());				
			}
		}

		return script.toString();
	}

	/**
	 * Creates one MultiSelect object over the names in nameList and wires their change events. Its
	 * data comes either from a GET request to dataURL or from the element's inline XML prefixed
	 * with a declaration. The variable name gets a five-character random suffix so that several
	 * MultiSelect events on one page use separate variables.
	 */
	private static String multiSelectScript(XmlNode node) {

		StringBuffer script = new StringBuffer("");

		String nameList = node.getAttribute("nameList");
		ArrayList list = SysUtil.translateStringToArrayList(nameList, ",");

		String dataURL = node.getAttribute("dataURL");
		
		String varName = new StringBuffer("mutiSelect").append(SysUtil.getRandomStr(5)).toString();
		
		//base data for select
		if (!StringUtil.isNullString(dataURL)) {
			script.append(new StringBuffer("var ").append(varName).append("_data=webfaster.SendRequest(\"").append(dataURL).append("\",\"\",\"GET\");\r\n").toString());
		} else {
			script.append(new StringBuffer("var ").append(varName).append("_data=\"").append(
					StringUtil.filterForJS(new StringBuffer(
							"<?xml version=\"1.0\" encoding=\"gb2312\"?>")
					.append(node.getValueStr()).toString())).append(
					"\";\r\n").toString());
		}
		
		// The whole nameList string, not the parsed list, is handed to the MultiSelect
		// constructor, and init() runs before any change handler is attached.
		script.append(new StringBuffer("var ").append(varName).append(" = new MultiSelect(").append(varName).append("_data,\"").append(nameList).append("\");\r\n").toString());
		
		script.append(new StringBuffer(varName).append(".init();\r\n").toString());

		// every select except the last one refreshes its child options on change
		for (int i = 0; i < list.size() - 1; i++) {
			
			// For nameList "p,c,g" this runs for p and c only, each refreshing its children's
			// options on change. Unlike inputScript, blank entries are not skipped here.
			script
			.append(
					new StringBuffer(
							"SysUtil.setElementEvent(\"").append(list.get(i)).append(
							"\",\"onChange\",\"").append(varName).append(
							".initChildrenOptions(this)\");\r\n").toString());


		}
		

		return script.toString();
	}
	
	/**
	 * Declares three global variables prefixed by the tree's name (name_data, name_icon and
	 * nameTreeElement), so each tree on a page needs a distinct name. The data comes from dataURL
	 * or from the optional data child with an XML declaration added, and the icon from the first
	 * icon child or an empty string. These are passed, together with treeType, title, rootNodeName
	 * and maxNodes, to the TreeElement constructor.
	 */
	private static String treeScript(XmlNode node) {
		
		StringBuffer script = new StringBuffer("");
		
		String name = node.getAttribute("name");
		String treeType = node.getAttribute("treeType");
		String title = node.getAttribute("title");
		// rootNodeName and maxNodes pass through StringUtil.nvl before being written into the
		// constructor call; title and treeType are written as read.
		String rootNodeName = StringUtil.nvl(node.getAttribute("rootNodeName"));
		String maxNodes = StringUtil.nvl(node.getAttribute("maxNodes"));
		String dataURL = node.getAttribute("dataURL");		
		
		String nodeIconStr = "";
		
		XmlNode iconNode;
		// Only the first icon child is used; without one, the icon variable is set to an empty
		// string below.
		if((iconNode = XmlUtil.getFirstElementNode(node.getValueStr(), "icon")) != null){
			nodeIconStr = iconNode.getValueStr();
		}
		
		// The data child is optional; it is not used when dataURL is set.
		XmlNode dataNode = XmlUtil.getFirstElementNode(node.getValueStr(), "data");
		
		String dataContent = dataNode != null ? dataNode.getValueStr() : "";

		//base data for tree
		if (!StringUtil.isNullString(dataURL)) {
			script.append(new StringBuffer("var ").append(name).append("_data=webfaster.SendRequest(\"").append(dataURL).append("\",\"\",\"GET\");\r\n").toString());
		} else {
			script.append(new StringBuffer("var ").append(name).append("_data=\"").append(
					StringUtil.filterForJS(new StringBuffer(
							"<?xml version=\"1.0\" encoding=\"gb2312\"?>")
					.append(dataContent).toString())).append(
					"\";\r\n").toString());
		}
		
		//base icon content for tree
		
		if (!StringUtil.isNullString(nodeIconStr)) {
			script.append(new StringBuffer("var ").append(name).append("_icon=\"").append(
					StringUtil.filterForJS(nodeIconStr)).append(
					"\";\r\n").toString());
		}else{
			script.append(new StringBuffer("var ").append(name).append("_icon='';\r\n").toString());
		}
		
		script.append(new StringBuffer("var ").append(name).append("TreeElement = ")
		.append("new TreeElement(\"")
		.append(name).append("TreeElement")
		.append("\",\"")
		.append(name).append("\",\"").append(treeType).append("\",")
		.append(name).append("_data, \"").append(title).append("\", \"").append(rootNodeName).append("\",\"")
		.append(maxNodes).append("\",")
		.append(name).append("_icon").append(");").toString());

		return script.toString();
	}

	/**
	 * Binds a select-all checkbox and a group of value checkboxes to each other. Clicking the
	 * select-all box calls selectAllEx with the value checkboxes' name, and clicking any value box
	 * calls changeStateEx with the select-all name. Each name appears in the other's handler, so
	 * both calls must be emitted together.
	 */
	private static String checkboxScript(XmlNode node) {

		StringBuffer script = new StringBuffer("");

		String allCheckboxName = node.getAttribute("allCheckboxName");
		String valueCheckboxName = node.getAttribute("valueCheckboxName");

		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(allCheckboxName).append(
								"\",\"onClick\",\"FormUtil.selectAllEx(this.form,'").append(
								valueCheckboxName).append("',this.name)\");\r\n").toString());

		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(valueCheckboxName).append(
								"\",\"onClick\",\"FormUtil.changeStateEx(this.form, this.name, '")
								.append(allCheckboxName).append("')\");\r\n").toString());

		return script.toString();
	}

	/**
	 * Wires a pair of listboxes, one for unselected and one for selected items, and four buttons,
	 * emitting seven handlers. A double-click or key press on either list moves its chosen items
	 * to the other list. The single-move buttons do the same, and the move-all buttons call
	 * moveAll. Each call gets fixed message text with itemName inserted. move and keyMove receive
	 * two messages, while moveAll receives only one.
	 */
	private static String listboxScript(XmlNode node) {

		StringBuffer script = new StringBuffer("");

		String itemName = node.getAttribute("itemName");
		String noSelectListboxName = node.getAttribute("noSelectListboxName");
		String hasSelectListboxName = node.getAttribute("hasSelectListboxName");

		String oneNoToHasButtonName = node.getAttribute("oneNoToHasButtonName");
		String allNoToHasButtonName = node.getAttribute("allNoToHasButtonName");
		String oneHasToNoButtonName = node.getAttribute("oneHasToNoButtonName");
		String allHasToNoButtonName = node.getAttribute("allHasToNoButtonName");

		// ondblckick
		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(noSelectListboxName).append(
								"\",\"ondblclick\",\"DomUtil.move(document.getElementById('")
								.append(noSelectListboxName).append(
										"'),document.getElementById('").append(
										hasSelectListboxName).append("'),'\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879\u5f85\u9009").append(
										itemName).append("\uff01','\u5f85\u9009").append(itemName).append(
										"\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		// The key-press handler on the unselected list uses keyMove with the same direction and
		// messages as the double-click handler above.
		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(noSelectListboxName).append(
								"\",\"onkeypress\",\"DomUtil.keyMove(document.getElementById('")
								.append(noSelectListboxName).append(
										"'),document.getElementById('").append(
										hasSelectListboxName).append("'),'\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879\u5f85\u9009").append(
										itemName).append("\uff01','\u5f85\u9009").append(itemName).append(
										"\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		// ondblckick
		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(hasSelectListboxName).append(
								"\",\"ondblclick\",\"DomUtil.move(document.getElementById('")
								.append(hasSelectListboxName).append(
										"'),document.getElementById('").append(
										noSelectListboxName).append("'),'\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879\u5df2\u9009").append(
										itemName).append("\uff01','\u5df2\u9009").append(itemName).append(
										"\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(hasSelectListboxName).append(
								"\",\"onkeypress\",\"DomUtil.keyMove(document.getElementById('")
								.append(hasSelectListboxName).append(
										"'),document.getElementById('").append(
										noSelectListboxName).append("'),'\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879\u5df2\u9009").append(
										itemName).append("\uff01','\u5df2\u9009").append(itemName).append(
										"\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		// onclick
		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(oneNoToHasButtonName).append(
								"\",\"onclick\",\"DomUtil.move(document.getElementById('")
								.append(noSelectListboxName).append(
										"'),document.getElementById('").append(
										hasSelectListboxName).append("'),'\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879\u5f85\u9009").append(
										itemName).append("\uff01','\u5f85\u9009").append(itemName).append(
										"\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		// The single button from selected to unselected mirrors the one above, with the source and
		// target lists swapped.
		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(oneHasToNoButtonName).append(
								"\",\"onclick\",\"DomUtil.move(document.getElementById('")
								.append(hasSelectListboxName).append(
										"'),document.getElementById('").append(
										noSelectListboxName).append("'),'\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879\u5df2\u9009").append(
										itemName).append("\uff01','\u5df2\u9009").append(itemName).append(
										"\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		// The move-all calls pass a single message, the same text the single moves use as their
		// second message.
		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(allNoToHasButtonName).append(
								"\",\"onclick\",\"DomUtil.moveAll(document.getElementById('")
								.append(noSelectListboxName).append(
										"'),document.getElementById('").append(
										hasSelectListboxName).append("'),'\u5f85\u9009").append(
										itemName).append("\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		script
				.append(
						new StringBuffer(
								"SysUtil.setElementEvent(\"").append(allHasToNoButtonName).append(
								"\",\"onclick\",\"DomUtil.moveAll(document.getElementById('")
								.append(hasSelectListboxName).append(
										"'),document.getElementById('").append(
										noSelectListboxName).append("'),'\u5df2\u9009").append(
										itemName).append("\u5217\u8868\u65e0\u6570\u636e\uff01')\");\r\n").toString());

		return script.toString();
	}

	/**
	 * Scans content for webfaster:script elements and replaces each element's full markup, from
	 * getNodeStr, with the generated script. Elements whose type is neither validation nor control
	 * are left in place. When the node list is null, content is returned unchanged.
	 */
	public static String translateWebfasterScript(String content) {
		XmlNode[] translateNodes;
		
		String result = content;
		
		if ((translateNodes = XmlUtil.getElementNodeList(content,
				scriptTag)) != null) {
			
			for (int i = 0; i < translateNodes.length; i++) {
				String ctrlType = translateNodes[i].getAttribute("type");
				if ("validation".equalsIgnoreCase(ctrlType)) {
					// The running result, not the original content, is passed to the builders, so
					// include checks see script tags inserted for earlier elements.
					result = StringUtil.replaceStr(result,
							translateNodes[i].getNodeStr(),validationScript(result,translateNodes[i]));
				} else if ("control".equalsIgnoreCase(ctrlType)) {
					result = StringUtil.replaceStr(result,
							translateNodes[i].getNodeStr(),buildPageScript(result,translateNodes[i]));
				} 
			}
			return result;
		}

		return content;
	}
}
