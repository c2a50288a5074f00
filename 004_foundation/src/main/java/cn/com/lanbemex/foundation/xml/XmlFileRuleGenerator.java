/*
 * Infers a rule file from a sample XML data file by scanning its tags. parseElements turns each
 * distinct tag name into an XmlFileRuleElement indexed under its parent, marks tags with nested
 * tags as ArrayList and recurses into the first occurrence. generate serialises the list as
 * ROOT/XML_FILE_RULE markup in the layout XmlFileRule reads, and writes it beside the input.
 * getXmlRuleFile returns a path only after generate has run.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.File;
import java.util.ArrayList;


public class XmlFileRuleGenerator {

	/**
	 * Path of the last rule file written; null until generate gets past reading its input.
	 */
	private String xmlRuleFile;

	public XmlFileRuleGenerator() {
	}

	/**
	 * Writes only the seven text children XmlFileRule parses, XML-escaped to match its unescaping;
	 * no TYPE attributes are produced.
	 */
	private String buildElementXml(XmlFileRuleElement element) {
		StringBuffer xml = new StringBuffer();
		xml.append("    <ELEMENT>\r\n");
		xml.append("      <NAME>").append(StringUtil.toEncodedXml(element.getName())).append("</NAME>\r\n");
		xml.append("      <DESCRIPTION>").append(StringUtil.toEncodedXml(element.getDescription())).append("</DESCRIPTION>\r\n");
		xml.append("      <TREE_INDEX>").append(StringUtil.toEncodedXml(element.getTree_index())).append("</TREE_INDEX>\r\n");
		xml.append("      <TYPE>").append(StringUtil.toEncodedXml(element.getType())).append("</TYPE>\r\n");
		xml.append("      <REQUIRED>").append(StringUtil.toEncodedXml(String.valueOf(element.isRequired()))).append("</REQUIRED>\r\n");
		xml.append("      <MAX_LENGTH>").append(StringUtil.toEncodedXml(String.valueOf(element.getMax_Length()))).append("</MAX_LENGTH>\r\n");
		xml.append("      <DEFAULT_VALUE>").append(StringUtil.toEncodedXml(element.getDefault_value())).append("</DEFAULT_VALUE>\r\n");
		xml.append("    </ELEMENT>\r\n");
		return xml.toString();
	}

	/**
	 * Each parent is appended before its descendants, so the list is in depth-first document order
	 * and entry 0 is the outermost element.
	 */
	private void parseElements(ArrayList elementList, String srcData, String parentIndex) {
		if (elementList == null) {
			elementList = new ArrayList();
		}

		int sequence = 0;

		String noXmlDeclareSrcData = srcData;
		// Strips the declaration and comment markers so their text is not taken as a tag by the
		// scan below.
		noXmlDeclareSrcData = StringUtil.deleteStr(noXmlDeclareSrcData, "<?");
		noXmlDeclareSrcData = StringUtil.deleteStr(noXmlDeclareSrcData, "?>");
		noXmlDeclareSrcData = StringUtil.deleteStr(noXmlDeclareSrcData, "<!--");
		noXmlDeclareSrcData = StringUtil.deleteStr(noXmlDeclareSrcData, "-->");

		int start = noXmlDeclareSrcData.indexOf("<");
		int end = noXmlDeclareSrcData.indexOf(">");

		// Each pass handles the first tag left in the text; consumed tags are deleted, so the next
		// "<" found starts an unprocessed tag.
		while (start != -1 && end != -1 && start < end) {
			String sXmlNode = noXmlDeclareSrcData.substring(start + 1, end);

			String afterSrcData;
			if (!sXmlNode.substring(sXmlNode.length() - 1, sXmlNode.length()).equals("/")) {
				// Fetches every node with this name, so repeated siblings collapse into one
				// element.
				XmlNode[] xmlNodeList = XmlUtil.getElementNodeList(noXmlDeclareSrcData, sXmlNode);

				XmlFileRuleElement element = new XmlFileRuleElement();
				element.setName(sXmlNode);
				element.setDescription(sXmlNode);
				element.setTree_index(new StringBuffer(String.valueOf(parentIndex)).append(XmlUtil.getIndexChar(sequence)).toString());
				element.setType("String");
				element.setRequired(true);
				element.setMax_Length(9999);
				element.setDefault_value("");
				elementList.add(element);

				if (xmlNodeList != null && xmlNodeList.length > 0) {
					// Only the first occurrence decides: any "<" in its content makes a branch.
					// Example: <A><B>1</B></A> makes A an ArrayList, and recursion over "<B>1</B>"
					// makes B a String leaf whose content "1" holds no tag, ending that level.
					if (xmlNodeList[0].getValueStr().indexOf("<") != -1) {
						element.setType("ArrayList");
					}

					sXmlNode = xmlNodeList[0].getValueStr();
					for (int i = 0; i < xmlNodeList.length; i++) {
						// Deletes every occurrence so none is scanned again at this level.
						noXmlDeclareSrcData = StringUtil.deleteStr(noXmlDeclareSrcData, xmlNodeList[i].getNodeStr());
					}

					parseElements(elementList, sXmlNode, element.getTree_index());
				} else {
					// No matching node (a doctype, a tag with attributes, a stray closing tag): the tag
					// is skipped and is not kept as an element.
					elementList.remove(elementList.size() - 1);
					// Offsets the increment at the loop end so the next kept element takes this
					// index character.
					sequence--;
					noXmlDeclareSrcData = noXmlDeclareSrcData.substring(end + 1);
				}
			} else {
				// A self-closing <X/> becomes a String leaf named X, and the text "<X/>" is
				// removed.
				String sXmlEmtpyNode = sXmlNode.substring(0, sXmlNode.length() - 1);

				XmlFileRuleElement element = new XmlFileRuleElement();
				element.setName(sXmlEmtpyNode);
				element.setDescription(sXmlEmtpyNode);
				element.setTree_index(new StringBuffer(String.valueOf(parentIndex)).append(XmlUtil.getIndexChar(sequence)).toString());
				element.setType("String");
				element.setRequired(true);
				element.setMax_Length(9999);
				element.setDefault_value("");
				elementList.add(element);
				afterSrcData = StringUtil.deleteStr(noXmlDeclareSrcData, new StringBuffer("<").append(sXmlEmtpyNode).append("/>").toString());
				noXmlDeclareSrcData = afterSrcData;
			}

			start = noXmlDeclareSrcData.indexOf("<");
			end = noXmlDeclareSrcData.indexOf(">");
			sequence++;
		}
	}

	public String generate(String xmlSrcDataFile) {
		String xmlSrcData = null;
		xmlSrcData = FileUtil.readFile(xmlSrcDataFile);
		// When FileUtil.readFile returns null, generate prints a message and returns null without
		// writing a file.
		if (xmlSrcData == null) {
			System.out.println(new StringBuffer("对不起!传入的XML数据文件[").append(xmlSrcDataFile).append("]内容为空!系统拒绝产生规则文件!").toString());
			return null;
		}

		
		ArrayList elementList = null;
		elementList = new ArrayList();
		parseElements(elementList, xmlSrcData, "");

		StringBuffer result = new StringBuffer();
		result.append("<?xml version=\"1.0\" encoding=\"GBK\"?>").append("\r\n\r\n");
		result.append("<ROOT>\r\n");
		result.append("  <XML_FILE_RULE>\r\n");
		// Throws IndexOutOfBoundsException when the file held no element.
		String rootElementName = ((XmlFileRuleElement) elementList.get(0)).getName();
		result.append("    <NAME>").append(rootElementName).append("</NAME>\r\n");
		for (int i = 0; i < elementList.size(); i++) {
			String elementXml = buildElementXml((XmlFileRuleElement) elementList.get(i));
			result.append(elementXml);
		}
		result.append("  </XML_FILE_RULE>\r\n");
		result.append("</ROOT>");

		File file = new File(xmlSrcDataFile);
		String xmlSrcDataFileName = file.getName();
		// The base name stops at the first dot: "order.v2.xml" with root ORDER gives
		// order_ORDER_RULE.xml.
		int index = xmlSrcDataFileName.indexOf(".");
		if (index != -1) {
			xmlSrcDataFileName = xmlSrcDataFileName.substring(0, index);
		}
		// Output goes beside the input as <base>_<root>_RULE.xml.
		xmlRuleFile = new StringBuffer(file.getParent() == null ? "" : file.getParent() + File.separator)
				.append(xmlSrcDataFileName).append("_").append(rootElementName).append("_RULE.xml").toString();

		String resultStr = result.toString();
		FileUtil.writeFile(this.xmlRuleFile, resultStr, false);

		return resultStr;
	}

	public String getXmlRuleFile() {
		return xmlRuleFile;
	}

	/**
	 * Takes the data file path as the first argument and prints the rule XML and the output path;
	 * with no argument it prints a usage message.
	 */
	public static void main(String[] args) {
		XmlFileRuleGenerator g = new XmlFileRuleGenerator();
		if (args.length > 0) {
			String xmlDataFile = args[0];
			String xmlRuleFileData = g.generate(xmlDataFile);
			System.out.println(xmlRuleFileData);
			System.out.println(new StringBuffer("恭喜你!成功产生XML数据文件[").append(xmlDataFile)
					.append("]的规则文件[").append(g.getXmlRuleFile()).append("]!").toString());

		} else {
			System.out.println("传入的参数不足,请传入XML数据文件!");
		}
	}
}
