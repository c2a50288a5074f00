/*
 * Rewrites an HTML page by replacing each webfaster:script element with generated JavaScript.
 * translateWebfasterScript finds these elements and hands each one to the validation or control
 * translator according to its type attribute. Each translator returns script include tags followed
 * by one inline script block. Each later element is translated against the page as already
 * rewritten. A library that an earlier replacement already included is therefore not included a
 * second time.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * <p>
 * Title: webfaster script解析类
 * </p>
 * 
 * <p>
 * Description: 将webfaster:script的内容翻译成javascript，
 * 支持表单验证、输入控制、tree控件、MultiSelect、日期控件及最大叶子数控制。
 * </p>
 * 
 */

public class WebfasterScriptParser {
	/**
	 * Tag name searched for in the page. The namespace prefix is part of the matched name, so an
	 * element written with a different prefix is left in place.
	 */
	private static String SCRIPT_XML_NODE_NAME = "webfaster:script";

	/**
	 * 
	 * 用途 将html内容中的webfaster:script节点替换为生成的js脚本
	 * 
	 * @param data
	 *            html内容
	 * @return string 替换后的html内容
	 */
	public static String translateWebfasterScript(String data) {
		// The node list is taken once, from the page as first passed in. After that, result is
		// replaced step by step, and each translator receives the current result. Include checks
		// therefore see the tags that earlier elements inserted.
		String result = data;
		XmlNode[] scriptNodes = XmlUtil.getElementNodeList(result,
				SCRIPT_XML_NODE_NAME);
		if (scriptNodes != null) {
			for (int i = 0; i < scriptNodes.length; i++) {
				String type = scriptNodes[i].getAttribute("type");
				// The type comparison ignores case. An element whose type is neither validation
				// nor control is left in the output unchanged.
				if ("validation".equalsIgnoreCase(type)) {
					// 表单验证的解析
					result = StringUtil
							.replaceStr(result, scriptNodes[i].getNodeStr(),
									translateWebfasterValidationAction(result,
											scriptNodes[i]));
				} else if ("control".equalsIgnoreCase(type)) {
					// 常用事件扩展keyType=nonSpecialChar#无特殊字符,double#浮点类型.
					// disableChinese=true/false#shield/not shield chinese char
					// 常用事件(输入类):
					// nameList=,间隔
					result = StringUtil
							.replaceStr(result, scriptNodes[i].getNodeStr(),
									translateWebfasterControlAction(result,
											scriptNodes[i]));
				}
			}
		}
		return result;
	}

	/**
	 * Plain substring search over the whole page. Any occurrence of the file name counts as
	 * already included, whether it sits in a script tag, a comment or body text.
	 */
	private static boolean hasIncludeScriptFile(String data, String fileName) {
		return !(data.indexOf(fileName) == -1);
	}

	/**
	 * Builds the script that starts the client validation framework for the page. It first adds
	 * the framework include if the page lacks it. It then sets the optional globals and
	 * initialises from either a config file or the element's inline body.
	 */
	private static String translateWebfasterValidationAction(String data,
			XmlNode validationNode) {
		// Attribute values may arrive XML-encoded, so they are decoded before being escaped again
		// for a JavaScript string literal.
		String validationRoot = StringUtil.toUnEncodedXml(validationNode
				.getAttribute("validationRoot"));
		String validationFailCssStyle = StringUtil
				.toUnEncodedXml(validationNode
						.getAttribute("validationFailCssStyle"));
		String validationConfigFile = StringUtil.toUnEncodedXml(validationNode
				.getAttribute("validationConfigFile"));
		String body = validationNode.getValueStr();
		// The element body is wrapped in a validation-config root with a GBK declaration. This
		// makes it a complete document that initByXmlContent can parse. The wrapped document is
		// used only when no config file is named.
		String validationConfigXml = new StringBuffer()
				.append(
						"<?xml version=\"1.0\" encoding=\"GBK\"?><validation-config lang=\"auto\">")
				.append(body).append("</validation-config>").toString();
		// 增加初始化form时的验证代码
		StringBuffer js = new StringBuffer("");
		// The framework include must come before the inline block, because that block calls
		// ValidationFramework straight away.
		if(!hasIncludeScriptFile(data,"jdls_validation_framework.js")){
			js.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_validation_framework.js\"></script>\r\n");
		}
		js.append("<script language=\"javascript\">\r\n");
		// The ValidationRoot and ValidationFailCssStyle globals are written only when their
		// attributes are non-empty. Otherwise the framework keeps whatever defaults it has.
		if (!StringUtil.isNullString(validationRoot))
			js.append(new StringBuffer()
					.append("\t  ValidationRoot=\"")
					.append(StringUtil.filterForJS(validationRoot))
					.append("\";\r\n").toString());
		if (!StringUtil.isNullString(validationFailCssStyle))
			js
					.append(new StringBuffer()
							.append("\t  ValidationFailCssStyle=\"")
							.append(
									StringUtil
											.filterForJS(validationFailCssStyle))
							.append("\";\r\n").toString());
		// A named config file takes priority, and the inline body is then ignored entirely.
		if (!StringUtil.isNullString(validationConfigFile)) {
			js
					.append(new StringBuffer()
							.append("\t  ValidationFramework.init(\"")
							.append(StringUtil.filterForJS(validationConfigFile))
							.append("\");\r\n").toString());
		} else {
			js
					.append(new StringBuffer()
							.append("\t  ValidationFramework.initByXmlContent(\"")
							.append(StringUtil.filterForJS(validationConfigXml))
							.append("\");\r\n").toString());
		}
		// initAllFieldTitle is emitted in both branches, after initialisation, so it always runs
		// once the config is loaded.
		js.append("\t  ValidationFramework.initAllFieldTitle();\r\n");
		js.append("</script>\r\n");
		return js.toString();
	}

	/**
	 * Translates each event child into handler-binding code. Two buffers are used: script collects
	 * include tags and js collects the inline block. The flags gathered while walking the events
	 * decide which optional libraries to include. The includes are placed in front of the inline
	 * code at the end, so the libraries load before the code that calls them.
	 */
	private static String translateWebfasterControlAction(String data,
			XmlNode controlNode) {
		String body = controlNode.getValueStr();
		StringBuffer script = new StringBuffer("");
		// These two libraries are included for every control element, whatever event types it
		// holds, unless the page already mentions them.
		if (!hasIncludeScriptFile(data, "webfaster_action.js")) {
			script
					.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=webfaster_action.js\"></script>\r\n");
		}
		if (!hasIncludeScriptFile(data, "jdls_util.js")) {
			script
					.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_util.js\"></script>\r\n");
		}
		StringBuffer js = new StringBuffer("");
		js.append("<script language=\"javascript\">\r\n");
		boolean hasDate = false;
		boolean hasMultiSelect = false;
		boolean hasTree = false;
		// Collects one library file name per tree event, built as treeType plus ".js". For
		// example, treeType "checkTree" gives "checkTree.js".
		ArrayList treeList = new ArrayList();
		XmlNode[] nodes = XmlUtil.getElementNodeList(body, "event");
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				String type = nodes[i].getAttribute("type");
				// The type comparison ignores case. An event with an unknown type adds nothing and
				// sets no flag.
				if ("checkbox".equalsIgnoreCase(type)) {
					js.append(translateCheckboxEvent(nodes[i]));
				} else if ("listbox".equalsIgnoreCase(type)) {
					js.append(translateListboxEvent(nodes[i]));
				} else if ("form".equalsIgnoreCase(type)) {
					js.append(translateFormEvent(nodes[i]));
				} else if ("body".equalsIgnoreCase(type)) {
					js.append(translateBodyEvent(nodes[i]));
				} else if ("input".equalsIgnoreCase(type)) {
					js.append(translateInputEvent(nodes[i]));
					// Only an input event whose keyType is date needs the calendar library. Other
					// input key types use only the base libraries.
					if ("date".equalsIgnoreCase(nodes[i].getAttribute("keyType"))) {
						hasDate = true;
					}
				} else if ("MultiSelect".equalsIgnoreCase(type)) {
					hasMultiSelect = true;
					js.append(translateMultiSelectEvent(nodes[i]));
				} else if ("tree".equalsIgnoreCase(type)) {
					hasTree = true;
					String treeType = nodes[i].getAttribute("treeType");
					treeList.add(new StringBuffer().append(treeType).append(
							".js").toString());
					js.append(translateTreeEvent(nodes[i]));
				}
			}
		}
		// The inline block is closed before the optional includes are added. Those includes go
		// into the separate script buffer, which is emitted ahead of js.
		js.append("</script>\r\n");
		if (hasDate) {
			if (!hasIncludeScriptFile(data, "jdls_calendar.js")) {
				script
						.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_calendar.js\"></script>\r\n");
			}
		}
		if (hasMultiSelect) {
			if (!hasIncludeScriptFile(data, "MultiSelect.js")) {
				script
						.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=MultiSelect.js\"></script>\r\n");
			}
		}
		// dtree.js is added once for any tree. Each tree-type file is then checked against the
		// page on its own.
		if (hasTree) {
			if (!hasIncludeScriptFile(data, "dtree.js")) {
				script
						.append("\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=dtree.js\"></script>\r\n");
			}
			for (int i = 0; i < treeList.size(); i++) {
				String t = (String) treeList.get(i);
				if (!hasIncludeScriptFile(data, t)) {
					script
							.append(new StringBuffer()
									.append(
											"\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=")
									.append(t).append("\"></script>\r\n")
									.toString());
				}
			}
		}
		// Includes first, inline block last, so every library is loaded before the inline code
		// runs.
		script.append(js.toString());
		return script.toString();
	}

	/**
	 * Emits per-field handler code for each comma-separated name in nameList. Blank names are
	 * skipped. A keyType other than nonSpecialChar, double, date or custom produces nothing for
	 * any field.
	 */
	private static String translateInputEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String nameList = eventNode.getAttribute("nameList");
		String keyType = eventNode.getAttribute("keyType");
		boolean disableChinese = SysUtil.getBoolean(eventNode
				.getAttribute("disableChinese"));
		ArrayList al = SysUtil.translateStringToArrayList(nameList, ",");
		for (int i = 0; i < al.size(); i++) {
			String name = (String) al.get(i);
			if (!StringUtil.isNullString(name)) {
				// A missing exclusion becomes an empty string. This keeps the generated call's
				// argument as '' rather than the text null. The exclusion string is passed,
				// unescaped, to the keypress and paste filters of the nonSpecialChar and custom
				// modes.
				String exclusion = eventNode.getAttribute("exclusion");
				if (StringUtil.isNullString(exclusion))
					exclusion = "";
				// nonSpecialChar limits typing to digits, letters and Chinese characters, plus the
				// exclusion characters. With disableChinese set, the input method is also switched
				// off and pasting is limited to common characters. Without it, pasted Chinese
				// stays allowed.
				if ("nonSpecialChar".equalsIgnoreCase(keyType)) {
					// nonSpecialChar --- 请输入数字，字母和汉字
					// disabledChinese --- 禁用中文输入
					js
							.append(new StringBuffer()
									.append("SysUtil.setElementEvent(\"")
									.append(name)
									.append(
											"\",\"onKeyPress\",\"DomUtil.inputNumberOrCharOnlyEx('")
									.append(exclusion).append("')\");\r\n")
									.toString());
					if (disableChinese) {
						js
								.append(new StringBuffer()
										.append("document.getElementById(\"")
										.append(name).append(
												"\").style.imeMode=\"disabled\";\r\n")
										.toString());
						js.append(new StringBuffer().append(
								"SysUtil.setElementEvent(\"").append(name)
								.append(
										"\",\"onPaste\",\"DomUtil.pasteCommonCharOnly()\");\r\n")
								.toString());
					} else {
						js.append(new StringBuffer().append("SysUtil.setElementEvent(\"").append(name).append(
							"\",\"onPaste\",\"DomUtil.pasteChineseOrCharOrNumberOnly()\");\r\n").toString());
					}
				} else if ("double".equalsIgnoreCase(keyType)) {
					// 请输入浮点类型
					js
							.append(new StringBuffer()
									.append("SysUtil.setElementEvent(\"")
									.append(name)
									.append(
											"\",\"onKeyPress\",\"DomUtil.inputFloatOnly()\");\r\n")
									.toString());
					js
							.append(new StringBuffer()
									.append("SysUtil.setElementEvent(\"")
									.append(name)
									.append(
											"\",\"onPaste\",\"DomUtil.pasteFloatOnly()\");\r\n")
									.toString());
					js.append(new StringBuffer().append("document.getElementById(\"")
							.append(name).append("\").style.imeMode=\"disabled\";\r\n").toString());
				} else if ("date".equalsIgnoreCase(keyType)) {
					js
							.append(new StringBuffer()
									.append("document.getElementById(\"")
									.append(name).append("\").readOnly=true;\r\n")
									.toString());
					js
							.append(new StringBuffer()
									.append("SysUtil.setElementEvent(\"")
									.append(name)
									.append(
											"\",\"onClick\",\"fPopUpCalendarDlg(this)\");\r\n")
									.toString());
				} else if ("custom".equalsIgnoreCase(keyType)) {
					js
							.append(new StringBuffer()
									.append("SysUtil.setElementEvent(\"")
									.append(name)
									.append(
											"\",\"onKeyPress\",\"DomUtil.inputMyDefineChar('")
									.append(exclusion).append("')\");\r\n")
									.toString());
					if (disableChinese) {
						js
								.append(new StringBuffer()
										.append("document.getElementById(\"")
										.append(name).append(
												"\").style.imeMode=\"disabled\";\r\n")
										.toString());
						js.append(new StringBuffer().append(
								"SysUtil.setElementEvent(\"").append(name)
								.append(
										"\",\"onPaste\",\"DomUtil.pasteCustomCharOnly('")
								.append(exclusion).append("')\");\r\n")
								.toString());
					} else {
						js.append(new StringBuffer().append("SysUtil.setElementEvent(\"").append(name).append(
							"\",\"onPaste\",\"DomUtil.pasteChineseAndCustomCharOnly('")
									.append(exclusion).append("')\");\r\n").toString());
					}
				}
			}
		}
		return js.toString();
	}

	/**
	 * Emits page-level setup: focusing a first element and optionally blocking drag-enter on the
	 * body.
	 */
	private static String translateBodyEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String firstElement = eventNode.getAttribute("firstElement");
		String disableDrag = eventNode.getAttribute("disableDrag");
		String searchAreaId = eventNode.getAttribute("searchAreaId");
		if (!StringUtil.isNullString(firstElement)) {
			if (StringUtil.isNullString(searchAreaId)) {
				js.append(new StringBuffer().append(
						"document.getElementById(\"").append(firstElement)
						.append("\").focus();\r\n").toString());
			} else {
				// With searchAreaId set, focus is guarded by a visibility check on that area. An
				// empty inline display means the area is shown, so focus is only moved into a
				// visible search area.
				js.append(new StringBuffer().append("if(document.getElementById(\"").append(searchAreaId).append(
					"\").style.display == \"\"){\r\n").toString());
				js.append(new StringBuffer().append("    document.getElementById(\"").append(firstElement).append(
					"\").focus();\r\n").toString());
				js.append("}\r\n");
			}
		}
		// Only a value that SysUtil.getBoolean accepts as true emits the handler. Returning false
		// from ondragenter cancels dragging content onto the page.
		if (SysUtil.getBoolean(disableDrag)) {
			js.append("document.body.ondragenter=function(){return false};\r\n");
		}
		return js.toString();
	}

	/**
	 * Emits tab order and Enter-to-next-field behaviour for the form named by the name attribute.
	 * Fields are addressed as document.<form>.<field>.
	 */
	private static String translateFormEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String name = eventNode.getAttribute("name");
		String autoFocus = eventNode.getAttribute("autoFocus");
		String tabIndexOrder = eventNode.getAttribute("tabIndexOrder");
		String searchAreaId = eventNode.getAttribute("searchAreaId");
		ArrayList al = SysUtil.translateStringToArrayList(tabIndexOrder, ",");
		// tabIndex is the list position plus one, so for "user,pwd,submit" the values are 1, 2 and
		// 3. A skipped blank entry does not shift the numbers of later fields, because the index
		// comes from the loop position.
		for (int i = 0; i < al.size(); i++) {
			String fieldName = (String) al.get(i);
			if (!StringUtil.isNullString(fieldName))
				js.append(new StringBuffer().append("document.").append(name)
						.append(".").append(fieldName).append(".tabIndex=\"")
						.append(String.valueOf(i + 1)).append("\";\r\n")
						.toString());
		}
		// autoFocus binds the keypress handler to the form element itself. When searchAreaId is
		// given, it is passed as a second argument to nextFocusEx.
		if (SysUtil.getBoolean(autoFocus)) {
			if (StringUtil.isNullString(searchAreaId)) {
				js
						.append(new StringBuffer()
								.append("SysUtil.setElementEvent(\"")
								.append(name)
								.append(
										"\",\"onKeyPress\",\"FormUtil.nextFocusEx(this)\");\r\n")
								.toString());
			} else {
				js.append(new StringBuffer().append("SysUtil.setElementEvent(\"").append(name).append(
					"\",\"onKeyPress\",\"FormUtil.nextFocusEx(this,'").append(searchAreaId).append("')\");\r\n")
						.toString());
			}
		}
		return js.toString();
	}

	/**
	 * Builds one cascading MultiSelect from an ordered list of select names. Data comes either
	 * from a URL or from the element's inline XML.
	 */
	private static String translateMultiSelectEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String nameListStr = eventNode.getAttribute("nameList");
		ArrayList nameList = SysUtil
				.translateStringToArrayList(nameListStr, ",");
		String dataURL = eventNode.getAttribute("dataURL");
		// Five random characters are added to the prefix so that several MultiSelect widgets on
		// one page get different variable names.
		String name = new StringBuffer().append("mutiSelect").append(
				SysUtil.getRandomStr(5)).toString();
		// With dataURL set, the data is fetched by webfaster.SendRequest with GET as the script
		// runs, and the inline body is ignored. Without it, the body is prefixed with a gb2312 XML
		// declaration and embedded as an escaped string.
		if (!StringUtil.isNullString(dataURL)) {
			js.append(new StringBuffer().append("var ").append(name).append(
					"_data=webfaster.SendRequest(\"").append(dataURL).append(
					"\",\"\",\"GET\");\r\n").toString());
		} else {
			String data = new StringBuffer().append(
					"<?xml version=\"1.0\" encoding=\"gb2312\"?>").append(
					eventNode.getValueStr()).toString();
			js.append(new StringBuffer().append("var ").append(name).append(
					"_data=\"").append(StringUtil.filterForJS(data)).append(
					"\";\r\n").toString());
		}
		// The raw comma-separated nameListStr is handed to the constructor, so the client side
		// sees the same order as the server-side list.
		js.append(new StringBuffer().append("var ").append(name)
				.append(" = new MultiSelect(").append(name).append("_data,\"")
				.append(nameListStr).append("\");\r\n").toString());
		js.append(new StringBuffer().append(name).append(".init();\r\n")
				.toString());
		// Every select except the last gets an onChange handler that refills its children. The
		// last has no child to refill. For example, "prov,city,area" binds prov and city but not
		// area. A one-name list binds nothing.
		for (int i = 0; i < nameList.size() - 1; i++) {
			js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
					.append(nameList.get(i)).append("\",\"onChange\",\"")
					.append(name).append(".initChildrenOptions(this)\");\r\n")
					.toString());

		}
		return js.toString();
	}

	/**
	 * Emits a TreeElement for the name attribute. That name is used as the stem of three
	 * JavaScript variables: <name>_data, <name>_icon and <name>TreeElement. Two trees with the
	 * same name would therefore overwrite each other's variables.
	 */
	private static String translateTreeEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String name = eventNode.getAttribute("name");
		String treeType = eventNode.getAttribute("treeType");
		String title = eventNode.getAttribute("title");
		String rootNodeName = StringUtil
				.nvl(eventNode.getAttribute("rootNodeName"));
		String maxNodes = StringUtil.nvl(eventNode.getAttribute("maxNodes"));
		String dataURL = eventNode.getAttribute("dataURL");
		String icon = "";
		// Only the first icon child and the first data child are read. A missing child gives an
		// empty value.
		XmlNode iconNode = XmlUtil.getFirstElementNode(eventNode.getValueStr(),
				"icon");
		if (iconNode != null) {
			icon = iconNode.getValueStr();
		}
		XmlNode dataNode = XmlUtil.getFirstElementNode(eventNode.getValueStr(),
				"data");
		String data = dataNode != null ? dataNode.getValueStr() : "";
		// dataURL takes priority over inline data, as in the MultiSelect case. Inline data gets a
		// gb2312 declaration so the client receives a full XML document.
		if (!StringUtil.isNullString(dataURL)) {
			js.append(new StringBuffer().append("var ").append(name).append(
					"_data=webfaster.SendRequest(\"").append(dataURL).append(
					"\",\"\",\"GET\");\r\n").toString());
		} else {
			data = new StringBuffer().append(
					"<?xml version=\"1.0\" encoding=\"gb2312\"?>").append(data)
					.toString();
			js.append(new StringBuffer().append("var ").append(name).append(
					"_data=\"").append(StringUtil.filterForJS(data)).append(
					"\";\r\n").toString());
		}
		// With no icon, an empty string literal is emitted so that <name>_icon is always defined
		// before the constructor below uses it.
		if (!StringUtil.isNullString(icon)) {
			js.append(new StringBuffer().append("var ").append(name).append(
					"_icon=\"").append(StringUtil.filterForJS(icon)).append(
					"\";\r\n").toString());
		} else {
			js.append(new StringBuffer().append("var ").append(name).append(
					"_icon='';\r\n").toString());
		}
		// Argument order for TreeElement: element variable name, tree name, treeType, data, title,
		// rootNodeName, maxNodes, icon. title, rootNodeName and maxNodes are inserted without
		// JavaScript escaping.
		js.append(new StringBuffer().append("var ").append(name).append(
				"TreeElement = new TreeElement(\"").append(name).append(
				"TreeElement\",\"").append(name).append("\",\"").append(
				treeType).append("\",").append(name).append("_data, \"").append(
				title).append("\", \"").append(rootNodeName).append("\",\"")
				.append(maxNodes).append("\",").append(name).append("_icon);")
				.toString());
		return js.toString();
	}

	/**
	 * Wires a select-all checkbox to a group of value checkboxes. Clicking the all box sets every
	 * box in the group. Clicking a value box calls changeStateEx, which is passed the all-box
	 * name, so the two stay linked.
	 */
	private static String translateCheckboxEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String allCheckboxName = eventNode.getAttribute("allCheckboxName");
		String valueCheckboxName = eventNode.getAttribute("valueCheckboxName");
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(allCheckboxName).append(
						"\",\"onClick\",\"FormUtil.selectAllEx(this.form,'")
				.append(valueCheckboxName).append("',this.name)\");\r\n")
				.toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(valueCheckboxName).append(
						"\",\"onClick\",\"FormUtil.changeStateEx(this.form, this.name, '")
				.append(allCheckboxName).append("')\");\r\n").toString());
		return js.toString();
	}

	/**
	 * Wires a two-list picker: a list of unselected items, a list of selected items and four move
	 * buttons. Double-click or a key press on a list moves its selected items to the other list.
	 * The one buttons move selected items and the all buttons move every item. itemName is placed
	 * into the alert texts for no selection and for an empty source list.
	 */
	private static String translateListboxEvent(XmlNode eventNode) {
		StringBuffer js = new StringBuffer("");
		String itemName = eventNode.getAttribute("itemName");
		String noSelectListboxName = eventNode
				.getAttribute("noSelectListboxName");
		String hasSelectListboxName = eventNode
				.getAttribute("hasSelectListboxName");
		String oneNoToHasButtonName = eventNode
				.getAttribute("oneNoToHasButtonName");
		String allNoToHasButtonName = eventNode
				.getAttribute("allNoToHasButtonName");
		String oneHasToNoButtonName = eventNode
				.getAttribute("oneHasToNoButtonName");
		String allHasToNoButtonName = eventNode
				.getAttribute("allHasToNoButtonName");
		// The list double-click and the matching one-item button use identical move calls with the
		// same messages, so both paths behave the same.
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(noSelectListboxName).append(
						"\",\"ondblclick\",\"DomUtil.move(document.getElementById('")
				.append(noSelectListboxName).append("'),document.getElementById('")
				.append(hasSelectListboxName).append("'),'请至少选择一项待选").append(itemName)
				.append("！','待选").append(itemName).append("列表无数据！')\");\r\n").toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(noSelectListboxName).append(
						"\",\"onkeypress\",\"DomUtil.keyMove(document.getElementById('")
				.append(noSelectListboxName).append("'),document.getElementById('")
				.append(hasSelectListboxName).append("'),'请至少选择一项待选").append(itemName)
				.append("！','待选").append(itemName).append("列表无数据！')\");\r\n").toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(hasSelectListboxName).append(
						"\",\"ondblclick\",\"DomUtil.move(document.getElementById('")
				.append(hasSelectListboxName).append("'),document.getElementById('")
				.append(noSelectListboxName).append("'),'请至少选择一项已选").append(itemName)
				.append("！','已选").append(itemName).append("列表无数据！')\");\r\n").toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(hasSelectListboxName).append(
						"\",\"onkeypress\",\"DomUtil.keyMove(document.getElementById('")
				.append(hasSelectListboxName).append("'),document.getElementById('")
				.append(noSelectListboxName).append("'),'请至少选择一项已选").append(itemName)
				.append("！','已选").append(itemName).append("列表无数据！')\");\r\n").toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(oneNoToHasButtonName).append(
						"\",\"onclick\",\"DomUtil.move(document.getElementById('")
				.append(noSelectListboxName).append("'),document.getElementById('")
				.append(hasSelectListboxName).append("'),'请至少选择一项待选").append(itemName)
				.append("！','待选").append(itemName).append("列表无数据！')\");\r\n").toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(oneHasToNoButtonName).append(
						"\",\"onclick\",\"DomUtil.move(document.getElementById('")
				.append(hasSelectListboxName).append("'),document.getElementById('")
				.append(noSelectListboxName).append("'),'请至少选择一项已选").append(itemName)
				.append("！','已选").append(itemName).append("列表无数据！')\");\r\n").toString());
		// moveAll takes only the empty-list message, since it needs no selection.
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(allNoToHasButtonName).append(
						"\",\"onclick\",\"DomUtil.moveAll(document.getElementById('")
				.append(noSelectListboxName).append("'),document.getElementById('")
				.append(hasSelectListboxName).append("'),'待选").append(itemName)
				.append("列表无数据！')\");\r\n").toString());
		js.append(new StringBuffer().append("SysUtil.setElementEvent(\"")
				.append(allHasToNoButtonName).append(
						"\",\"onclick\",\"DomUtil.moveAll(document.getElementById('")
				.append(hasSelectListboxName).append("'),document.getElementById('")
				.append(noSelectListboxName).append("'),'已选").append(itemName)
				.append("列表无数据！')\");\r\n").toString());
		return js.toString();
	}

}
