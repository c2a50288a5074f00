package cn.com.lanbemex.foundation.util;

import cn.com.lanbemex.foundation.xml.LhyXmlParser;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 本公共操作类提供了一些对XML操作的静态函数，大部分函数按照字符串匹配的方式识别 XML 结构，
 * 并不严格遵循 XML 语法规则，例如不能识别 *.xsd 中的一些定义语句。
 * <p>Title: 标准操作类</p>
 * <p>Description: 标准操作类，提供了XML文件操作的基本功能</p>
 */
public class XmlUtil {

  // 私有构造函数
  private XmlUtil() {}

  // 根据 attrs 反解析出属性列表,如 name="abc" group="123"
  // 注意，类型是省略的，"abc"和"123"的类型统一按照String类型解析出，
  // 另外，属性节点中的所有双引号内的字符都按照UnEncodedXml解析
  private static HashMap parseAttributes(String attrs) {
    HashMap map = new HashMap();
    if ((attrs == null) || (attrs.trim().length() == 0)) {
      return map;
    }
    attrs = attrs.trim();
    int equalSignSite = attrs.indexOf("=");
    while (equalSignSite != -1) {
      // Each pass takes one name="value" pair. newAttr starts with the opening quote, and the
      // value ends at the next quote, so quotes inside values and single-quoted values are not
      // supported.
      String newAttr = attrs.substring(equalSignSite + 1, attrs.length()).trim();
      // The name is everything before '=' in the trimmed rest, so "a=" followed by text without
      // quotes makes the substring calls throw.
      String attrName = attrs.substring(0, equalSignSite);
      String valuePart = newAttr.substring(1, newAttr.length()).trim(); // 截去首个"字符
      String attrValue = valuePart.substring(0, valuePart.indexOf("\"")); // 取首个"到次个"之间的内容
      // What follows the closing quote becomes the input for the next pass. The loop stops once no
      // '=' is left.
      attrs = valuePart.substring(valuePart.indexOf("\"") + 1, valuePart.length()).trim();
      equalSignSite = attrs.indexOf("=");
      map.put(attrName, StringUtil.toUnEncodedXml(attrValue));
    }
    return map;
  }

  // 从字符串part中删除首次出现的字符串str
  private static String removeFirst(String part, String str) {
    StringBuffer strb = new StringBuffer("");
    int site = -1;
    if ((site = part.indexOf(str)) == -1) {
      return part;
    }
    strb.append(part.substring(0, site));
    strb.append(part.substring(site + str.length(), part.length()));
    return strb.toString();
  }

  // 用于相关函数 transXmlToProperties
  private static void fillProperties(Node node, String keyName, Properties properties) {
    NodeList nodeL = node.getChildNodes();
    for (int j = 0; j < nodeL.getLength(); j++) {
      Node tempNode = nodeL.item(j);
      // 当前节点为简单延伸
      if ((tempNode.hasChildNodes() == false)  && (tempNode.getNodeValue() != null)) {
        if(tempNode.getNodeValue().trim().length() > 0)
          properties.setProperty(keyName, tempNode.getNodeValue().trim());
      } else { // 存在延伸
        String newKeyName = keyName;
        if ((newKeyName == null) || (newKeyName.length() == 0)) { // 第一层
          newKeyName = tempNode.getNodeName().trim();
        } else {
          newKeyName = newKeyName + "." + tempNode.getNodeName().trim(); // 形如 REQUEST.QUERY
        }
        fillProperties(tempNode, newKeyName, properties);
      }
    }
  }


  // 根据特征串 checkStr 探测 part 的内容，看是否只构成唯一标记,
  // 即单独根点且不存在子根点，如 "<NODE ROLE="GOD" />"
  // 注意如果 "<NODE />" 存在 "<NODE ROLE="GOD"/>"类似情况
  // 只认为其中一个标记
  private static XmlNode parseSelfClosingNode(String checkStr, String part) {
    int sit1 = part.indexOf("<");
    int sit2 = part.indexOf("/>");
    // The node counts as self-closing only if "/>" exists and comes before any following '<'.
    // Otherwise "/>" belongs to some later element.
    if ((sit2 == -1) || (sit2 > sit1 && sit1 != -1)) { // 不符合条件
      return null;
    }
    String subPart = part.substring(0, sit2);
    // 生成节点串
    String nodeStr = checkStr + subPart + "/>";
    XmlNode node = new XmlNode();
    node.setSequence(0); // 返回节点顺序,注意此函数仅返回一个节点链
    node.setNodeStr(nodeStr); // 返回节点整体串
    node.setAttributeMap(XmlUtil.parseAttributes(subPart)); // 返回属性列表串
    node.setValueStr(""); // 返回结点的值
    return node;
  }


  /**
   * 解析 xml 所指定的 URI 内容,生成 DOM 对象,解析失败时返回 null
   * @param xml String
   * @return Document
   */
  public static Document createDOM(String xml) {
    Document dom = null;
    try {
      DocumentBuilderFactory doc_builder = DocumentBuilderFactory.newInstance();
      // 禁止加载外部实体
      doc_builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      doc_builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc_builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = doc_builder.newDocumentBuilder();
      // DocumentBuilder.parse(String) treats the argument as a URI, not as XML text. On any
      // failure the stack trace is printed and null is returned.
      dom = builder.parse(xml);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dom;
  }

  /**
   * 删除 xml 字符串中的注释部分,注意本函数必须按照 <!-- 和 --> 严格的注释规格
   * 对于格式错误的 xml 注释描述,本函数会略过,有可能形成逻辑错误!
   * @param xml String 待处理 XML 字符串
   * @return String
   */
  public static String deleteXmlComment(String xml) {
    int starSit = 0;
    int startSit1 = xml.indexOf("<!--", starSit);
    int endSit1 = xml.indexOf("-->", starSit);
    boolean flag = false;
    // A comment is only removed when a "<!--" comes before the first "-->" that follows it.
    // Otherwise the string is returned unchanged.
    if ((startSit1 != -1) && (endSit1 != -1) && (startSit1 < endSit1)) {
      flag = true;
    }
    if (flag) { // 存在注释XML
      StringBuffer strb = new StringBuffer("");
      while (flag) {
        strb.append(xml.substring(starSit, startSit1)); // 提取首个<!-- 之前的内容

        // 3 is the length of "-->", so copying resumes just after the comment. A "-->" that comes
        // before the next "<!--" stops removal for the rest of the string.
        starSit = endSit1 + 3; // 开始位置为当前注释块结尾
        startSit1 = xml.indexOf("<!--", starSit);
        endSit1 = xml.indexOf("-->", starSit);
        flag = false;
        if ((startSit1 != -1) && (endSit1 != -1) && (startSit1 < endSit1)) {
          flag = true;
        }
      }
      strb.append(xml.substring(starSit, xml.length()));
      return strb.toString();
    } else { // 原始 xml 字符串不存在注释块
      return xml;
    }
  }

  /**
   * 删除 xml 字符串中的首行头部描述,如果格式错误,则略过
   * @param xml String
   * @return String
   */
  public static String deleteXmlHeadStr(String xml) {
    int startIndex = xml.indexOf("<?");
    int endIndex = xml.indexOf("?>");
    if ((startIndex == -1) || (endIndex == -1)) {
      return xml;
    }
    // Only the first "<?" ... "?>" block is removed. If "?>" comes before "<?", substring throws.
    String headStr = xml.substring(startIndex, endIndex + 2);
    return StringUtil.deleteStr(xml, headStr); // 删除
  }

  /**
   * 根据 parentXmlNodeStr 的 XML 字段,返回子XML名称列表
   * @param xml String 待解析的完整 XML 字符串
   * @param parentXmlNodeName String 当前父根点名称
   * @return java.util.ArrayList 子XML根点列表
   */
  public static ArrayList getChildNodeNameList(String xml, String parentXmlNodeName) {
    ArrayList arrayList = new ArrayList();
    XmlNode xnode = null;
    xml = deleteXmlHeadStr(xml); // 删除XML头部
    xml = deleteXmlComment(xml); // 删除XML注释块
    if (!StringUtil.isNullString(parentXmlNodeName)) {
      // 提取父结点之间的串
      xnode = getFirstElementNode(xml, parentXmlNodeName);
      String valueStr = xnode.getValueStr().trim();
      xml = valueStr;
    }
    String rootNodeName = getFirstXmlNodeName(xml); // 获取第一个根点名称
    String rootName = "";
    while (!StringUtil.isNullString(rootNodeName)) {
      xnode = getFirstElementNode(xml, rootNodeName);
      rootName = rootNodeName;
      // Each found node is cut out of the string, so the next call sees the following sibling.
      // Names that repeat are listed once, in the order they first appear.
      xml = removeFirst(xml, xnode.getNodeStr()).trim(); // 删除第一次出现的根点串
      rootNodeName = getFirstXmlNodeName(xml); // 提取新的根点
      if (!arrayList.contains(rootName)) { // 已有的根点略过
        arrayList.add(rootName);
      }
    }
    return arrayList; // 返回根点值列表
  }

  /**
   * 根据 parentXmlNodeStr 的 XML 字段,返回子XML节点串列表
   * @param xml String 待解析的完整 XML 字符串
   * @param parentXmlNodeName String 当前父根点名称
   * @return java.util.ArrayList 子XML根点全部串列表
   */
  public static ArrayList getChildNodeStrList(String xml, String parentXmlNodeName) {
    ArrayList arrayList = new ArrayList();
    xml = deleteXmlHeadStr(xml); // 删除XML头部
    xml = deleteXmlComment(xml); // 删除XML注释块
    if (!StringUtil.isNullString(parentXmlNodeName)) {
      // 提取父结点之间的串
      XmlNode xnode = getFirstElementNode(xml, parentXmlNodeName);
      String valueStr = xnode.getValueStr().trim();
      xml = valueStr;
    }
    String rootNodeName = getFirstXmlNodeName(xml); // 获取第一个根点名称
    String rootValue = "";
    while (!StringUtil.isNullString(rootNodeName)) {
      XmlNode xnode = getFirstElementNode(xml, rootNodeName);
      rootValue = xnode.getNodeStr();
      arrayList.add(rootValue);
      // Every sibling is kept, duplicates included, in document order.
      xml = removeFirst(xml, rootValue).trim(); // 删除第一次出现的根点串
      rootNodeName = getFirstXmlNodeName(xml); // 提取新的根点
    }
    return arrayList; // 返回根点值列表
  }

  /**
   * 根据 parentXmlNodeStr 的 XML 字段,返回子XML根点列表，注意它仅仅
   * 返回相应的根点 *.value 串，要去除首尾的空格，本函数不会做相关技术上的处理。
   * @param xml String 待解析的完整 XML 字符串
   * @param parentXmlNodeName String 当前父根点名称
   * @return java.util.ArrayList 子XML根点值列表
   */
  public static ArrayList getChildValueStrList(String xml, String parentXmlNodeName) {
    ArrayList arrayList = new ArrayList();
    xml = deleteXmlHeadStr(xml); // 删除XML头部
    xml = deleteXmlComment(xml); // 删除XML注释块
    if (!StringUtil.isNullString(parentXmlNodeName)) {
      // 提取父结点之间的串
      XmlNode xnode = getFirstElementNode(xml, parentXmlNodeName);
      String valueStr = xnode.getValueStr().trim();
      xml = valueStr;
    }
    String rootNodeName = getFirstXmlNodeName(xml); // 获取第一个根点名称
    String rootValue = "";
    XmlNode xnode = null;
    while (!StringUtil.isNullString(rootNodeName)) {
      xnode = getFirstElementNode(xml, rootNodeName);
      rootValue = xnode.getNodeStr();
      // Values are not trimmed here, but XML entities are decoded.
      arrayList.add(StringUtil.toUnEncodedXml(xnode.getValueStr()));
      xml = removeFirst(xml, rootValue).trim(); // 删除第一次出现的根点串
      rootNodeName = getFirstXmlNodeName(xml); // 提取新的根点
    }
    return arrayList; // 返回根点值列表
  }

  /**
   * 读取 XML 文件并解析成 Document
   * @param fileName String
   * @return Document
   * @throws Exception
   */
  public static Document getDocument(String fileName) throws Exception {
    String xmlStr = FileUtil.readFile(fileName);
    return getDocumentOfXmlStr(xmlStr);
  }

  /**
   * 用于对已经读取的 XML 文件的解析操作,通过 DocumentBuilder 生成树型的 xml 信息
   * 解析前将 encoding="GBK" 替换为 encoding="ISO-8859-1"
   * @param xmlStr String
   * @return Document
   * @throws Exception
   */
  public static Document getDocumentOfXmlStr(String xmlStr) throws Exception {
    // Only the exact text encoding="GBK" is rewritten. getBytes then uses the platform default
    // charset, so non-ASCII content is decoded as ISO-8859-1 bytes.
    xmlStr = StringUtil.replaceStr(xmlStr, "encoding=\"GBK\"", "encoding=\"ISO-8859-1\"");
    BufferedInputStream bufStream = new BufferedInputStream(new ByteArrayInputStream(xmlStr.getBytes()));
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = null;
    Document doc = null;
    try {
      // 禁止加载外部实体
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder = factory.newDocumentBuilder();
      doc = builder.parse(bufStream);
    } catch (ParserConfigurationException ex) {
      throw new Exception(ex.toString());
    } catch (IOException ex) {
      throw new Exception("解析XML文件出错：IOException" + ex.getMessage());
    } catch (SAXException ex) {
      throw new Exception("解析XML文件出错" + ex.getMessage());
    }
    // normalize merges adjacent text nodes, so getString sees a single text node per element.
    doc.normalize();
    return doc;
  }

  /**
   * 根据 xmlStr 字段和 tagName 根点名称,返回节点列表
   * @param xmlStr String
   * @param tagName String 根点名称
   * @return XmlNode[]
   */
  public static XmlNode[] getElementNodeList(String xmlStr, String tagName) {
    LhyXmlParser parser = new LhyXmlParser(xmlStr);
    return parser.getElementNodeList(tagName);
  }

  /**
   * [本函数作废，请使用LhyXmlParser类!]
   * 根据 xmlStr 字段和 tagName 根点名称,返回节点列表
   * @param xmlStr String
   * @param tagName String 根点名称
   * @return XmlNode[]
   */
  public static XmlNode[] getElementNodeList_old(String xmlStr, String tagName) {
    xmlStr = deleteXmlComment(xmlStr);
    XmlNode xnode = null;
    ArrayList array = new ArrayList();
    boolean flag = true;
    String tempStr = xmlStr;
    int cnt = 0;
    while (flag) {
      xnode = getFirstElementNode_old(tempStr, tagName);
      if (xnode == null) {
        flag = false;
      } else {
        xnode.setSequence(cnt); // 设置返回点的顺序号(0..)
        array.add(xnode);
        // Cutting out the node that was found lets the next call return the following occurrence.
        // Sequence numbers count up from 0.
        tempStr = removeFirst(tempStr, xnode.getNodeStr());
        cnt++;
      }
    }
    // When there are no matches, this returns null and not an empty array.
    if (array.isEmpty()) {
      return null;
    } else {
      XmlNode[] xnodes = new XmlNode[array.size()];
      for (int k = 0; k < array.size(); k++) {
        xnodes[k] = (XmlNode) array.get(k);
      }
      return xnodes;
    }
  }

  /**
   * 根据 xmlStr 字段和 tagName 根点名称,返回第一个匹配的节点
   * @param xmlStr String
   * @param tagName String 根点名称
   * @return XmlNode
   */
  public static XmlNode getFirstElementNode(String xmlStr, String tagName) {
    LhyXmlParser parser = new LhyXmlParser(xmlStr);
    return parser.getFirstElementNode(tagName);
  }

  /**
   * [本函数作废，请使用LhyXmlParser类!]
   * 返回 xmlStr 中第一个名为 tagName 的节点,每次仅返回当前对应的XML片段。
   * 本函数按字符串匹配实现,未按照XML语法解析,格式非法时返回 null。
   * @param xmlStr String XML 完整字符串
   * @param tagName String 当前需要提取的根点名称，如"REQUEST.QUERY.FJSMSGNO" -> "FJSMSGNO"
   * @return XmlNode
   */
  public static XmlNode getFirstElementNode_old(String xmlStr, String tagName) {
    xmlStr = deleteXmlComment(xmlStr);
    XmlNode xnode = null;
    if (StringUtil.isNullString(xmlStr) || StringUtil.isNullString(tagName)) {
      return xnode;
    }
    String fullTagStr;
    // The assignment inside the condition is never null, so this test reduces to whether the bare
    // "<tag/>" text occurs anywhere. If it does, that form wins even when a fuller "<tag ...>"
    // comes earlier.
    if ((fullTagStr = "<" + tagName + "/>") != null && xmlStr.indexOf(fullTagStr) != -1) { // 简单根点
      xnode = new XmlNode();
      xnode.setSequence(0); // 返回0
      xnode.setNodeStr("<" + tagName + "/>");
      xnode.setAttributeMap(null);
      xnode.setValueStr("");
      return xnode;
    }
    // 复杂或不存在
    String checkStr1 = "<" + tagName;
    String checkStr2 = "</" + tagName + ">";
    // Only "<tag " and "<tag>" are searched, so a longer name that begins with tagName, such as
    // "<tagX>", is not matched as an opening tag. The earlier of the two hits is used.
    int sit1 = xmlStr.indexOf(checkStr1 + " ");
    int sit2 = xmlStr.indexOf(checkStr1 + ">");
    if ((sit1 == -1) && (sit2 == -1)) { // 根本不存在
      return xnode;
    }
    int realSit1 = sit1;
    if (sit1 == -1) {
      realSit1 = sit2;
    } else if (sit2 == -1) {
      realSit1 = sit1;
    } else {
      realSit1 = (sit2 < sit1) ? sit2 : sit1;
    }
    int realSit2 = xmlStr.indexOf(checkStr2);
    // With no closing tag anywhere, the node can only be the self-closing form with attributes.
    // parseSelfClosingNode returns null when a '<' appears before "/>".
    if (realSit2 == -1) { // 没有 "</tagName>" 可能带属性定义的简单根点
      String part = xmlStr.substring(realSit1 + checkStr1.length(), xmlStr.length());
      xnode = XmlUtil.parseSelfClosingNode(checkStr1, part);
      if (xnode == null) {
        System.out.println("XML文件[结点:" + tagName + "]非法格式!");
      }
      return xnode;
    } // 复杂根点

    boolean flag = true;
    String part = xmlStr.substring(realSit1 + checkStr1.length(), xmlStr.length());
    int realSit3 = part.indexOf(">");
    String attrs = part.substring(0, realSit3).trim(); // 截至结束符 > 前的属性列表串
    int xmlStartSit = realSit1;
    // xmlEndSit is the index just past the '>' of the opening tag, where the value text begins.
    // For "<A x="1">v</A>" with tagName "A" it is 2 + 6 + 1 = 9.
    int xmlEndSit = realSit1 + checkStr1.length() + realSit3 + 1;

    // nestSit1 tracks where part starts inside xmlStr, so a closing-tag index found in part maps
    // back as nestSit1 + realSit2. It grows every time part is cut down.
    int nestSit1 = realSit1 + checkStr1.length(); // part 在 xmlStr 中的位移,用于推测内嵌结点的位置
    int endSit = 0;
    int nestCount = 0;
    while (flag) {
      sit1 = part.indexOf(checkStr1 + " ");
      sit2 = part.indexOf(checkStr1 + ">");
      realSit1 = sit1;
      if (sit1 == -1) {
        realSit1 = sit2;
      } else if (sit2 == -1) {
        realSit1 = sit1;
      } else {
        realSit1 = (sit2 < sit1) ? sit2 : sit1;
      }
      realSit2 = part.indexOf(checkStr2);
      if (realSit2 == -1) {
        xnode = parseSelfClosingNode(checkStr1,
            xmlStr.substring(realSit1 + checkStr1.length(), xmlStr.length()));
        if (xnode == null) {
          System.out.println("XML文件[结点:" + tagName + "]非法格式!");
        }
        return xnode;
      }
      // A closing tag that comes before any further opening tag of the same name ends one level.
      // Only at depth 0 does it close the node that was first found.
      if ((realSit1 == -1) || (realSit1 > realSit2)) {
        if (nestCount == 0) {
          // endSit is the absolute index of the matching "</tagName>". The node string runs to
          // endSit plus the closing tag's length, and the value is the text from xmlEndSit up to
          // endSit.
          endSit = nestSit1 + realSit2;
          xnode = new XmlNode();
          xnode.setSequence(0);
          xnode.setNodeStr(xmlStr.substring(xmlStartSit, endSit + checkStr2.length()));
          xnode.setAttributeMap(parseAttributes(attrs));
          xnode.setValueStr(xmlStr.substring(xmlEndSit, endSit));
          return xnode;
        } else {
          nestSit1 = nestSit1 + realSit2 + checkStr2.length();
          nestCount--;
          part = part.substring(realSit2 + checkStr2.length(), part.length());
        }
      } else {
        // A nested opening tag of the same name comes first, so the depth goes up. The next
        // matching closing tag then belongs to that inner node and not to the outer one.
        nestSit1 = nestSit1 + realSit1 + checkStr1.length();
        nestCount++;
        part = part.substring(realSit1 + checkStr1.length(), part.length());
      }
    }
    return null;
  }

  /**
   * 返回 XML 字符内部第一个根点名称,最多屏蔽到第一个空格,回车,标记结束的位置
   * 如: "<?REQUEST ARIS?>
   *      <REQUEST>
   *      </REQUEST>"
   * 返回的第一个根名称是 "REQUEST"
   * @param xmlStr String XML 完整字符串
   * @return String 返回从XML串开始位置的第一个XML根名称,屏蔽属性列表
   */
  public static String getFirstXmlNodeName(String xmlStr) {
    xmlStr = deleteXmlHeadStr(xmlStr);
    xmlStr = deleteXmlComment(xmlStr);
    int tagStartSit = xmlStr.indexOf("<");
    int tagEndSit = xmlStr.indexOf(">");
    int tagSpSit = xmlStr.indexOf("/>");
    int tagSite = tagSpSit;
    // Space, carriage return and tab are searched across the whole string, not only inside the
    // first tag. So in the "/>" case, a space before '<' makes tagSite fall before tagStartSit.
    int tagEnSit = xmlStr.indexOf(" ");
    int tagNullSit = xmlStr.indexOf("\r");
    int tagInvSit = xmlStr.indexOf("\t");
    if ((tagEnSit != -1) && (tagEnSit < tagSite)) {
      tagSite = tagEnSit;
    }
    if ((tagNullSit != -1) && (tagNullSit < tagSite)) {
      tagSite = tagNullSit;
    }
    if ((tagInvSit != -1) && (tagInvSit < tagSite)) {
      tagSite = tagInvSit;
    }
    if ((tagStartSit == -1) || (tagEndSit == -1)) { // 不存在 XML 文件
      return null;
    }
    // The "/>" branch is only taken when "/>" comes before the first '>', that is, when the first
    // tag is self-closing. The name then ends at the earliest space, carriage return, tab or "/>".
    if ((tagSpSit != -1) && (tagSpSit < tagEndSit) && (tagSite > tagStartSit)) { // <REQUEST/>
      return xmlStr.substring(tagStartSit + 1, tagSite);
    } else { // <REQUEST> 或 <REQUEST class="9988">
      // For a tag with attributes such as "<REQUEST class=\"9988\">", the name ends at the first
      // whitespace inside the tag, so the attributes are left out.
      int nameEndSit = tagEndSit;
      for (int i = tagStartSit + 1; i < tagEndSit; i++) {
        if (Character.isWhitespace(xmlStr.charAt(i))) {
          nameEndSit = i;
          break;
        }
      }
      return xmlStr.substring(tagStartSit + 1, nameEndSit);
    }
  }

  /**
   * 返回字符 chr 在由 <b>0</b>-<b>9</b>,<b>A</b>-<b>Z</b>,<b>a</b>-<b>z</b> 及其全角形式组成的码表中的位置，脚码从 <b>0</b> 开始
   * @param chr String
   * @return int
   */
  public static int getIndex(String chr) {
    String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz０１２３４５６７８９ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ";
    // The result is -1 when chr is not in the table. A string of several characters matches its
    // starting position.
    return s.indexOf(chr);
  }

  /**
   * 返回由 <b>0</b>-<b>9</b>,<b>A</b>-<b>Z</b>,<b>a</b>-<b>z</b> 及其全角形式组成的码表中位置为 index 的字符
   * @param index int
   * @return String
   */
  public static String getIndexChar(int index) {
    String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz０１２３４５６７８９ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ";
    // An index outside 0..123 throws StringIndexOutOfBoundsException.
    return s.substring(index, index + 1);
  }

  /**
   * 此函数将 value 值的字符串转换为 type 类型
   * @param value String
   * @param type String
   * @return Object
   */
  public static Object getNodeValueObject(String value, String type) {
    try {
      // A null type throws NullPointerException here. It is caught and null is returned.
      if (type.equalsIgnoreCase("String")) {
        return value;
      } else if (type.equalsIgnoreCase("Integer") ||
                 type.equalsIgnoreCase("int")) {
        if (value == null || value.trim().length() == 0) {
          return new Integer(0);
        }
        // Parsing as Double first accepts "123.9", and intValue truncates it toward zero, giving
        // 123. A null or blank value gives 0.
        int k = new Double(value).intValue();
        return new Integer(k); // 由于 "123.9" 形式的字符串,无法直接转换成 Integer ,故采用此下策
      } else if (type.equalsIgnoreCase("Double")) {
        return new Double(value);
      } else if (type.equalsIgnoreCase("Long")) {
        if (value == null || value.trim().length() == 0) {
          return new Long(0);
        }
        long k = new Double(value).longValue();
        return new Long(k); // 由于 "123.9" 形式的字符串,无法直接转换成 Long ,故采用此下策
      } else if (type.equalsIgnoreCase("Float")) {
        return new Float(value);
      } else if (type.equalsIgnoreCase("Date")) { // 普通字符串型日期
        return value;
      } else if (type.equalsIgnoreCase("ValidDate")) { // 有效日期
        if (!SysUtil.isValidDate(value)) {
          throw new Exception("日期类型格式非法!");
        }
        return value;
      } else if (type.equalsIgnoreCase("LongDate")) { // 长整型日期
        // The value is taken as milliseconds since the epoch and wrapped in java.sql.Date.
        return new Date(Long.valueOf(value).longValue());
      }
    } catch (Exception e) {
      System.out.println("[value:" + value + "] --> [type:" + type + "] 类型转换失败[" +
                         e.getMessage() + "]!");
      return null;
    }
    System.out.println("未定义类型!");
    return null;
  }

  /**
   * 根据 XML 字段,返回第一个子节点的名称列表
   * @param xml String 待解析的完整 XML 字符串
   * @return java.util.ArrayList 子XML根点列表
   */
  public static ArrayList getRootChildNodeNameList(String xml) {
    return getChildNodeNameList(xml, XmlUtil.getFirstXmlNodeName(xml));
  }

  /**
   * 根据 XML 字段,返回第一个子节点的全部节点串列表(包括开始和结束根点之间)
   * @param xml String 待解析的完整 XML 字符串
   * @return java.util.ArrayList 子XML节点串列表
   */
  public static ArrayList getRootChildNodeStrList(String xml) {
    return getChildNodeStrList(xml, XmlUtil.getFirstXmlNodeName(xml));
  }

  /**
   * 根据 XML 字段,返回所有子 *.value ,[注]本函数将不会过滤首尾的空格
   * @param xml String 待解析的完整 XML 字符串
   * @return java.util.ArrayList 子XML值列表
   */
  public static ArrayList getRootChildValueStrList(String xml) {
    return getChildValueStrList(xml, XmlUtil.getFirstXmlNodeName(xml));
  }

  /**
   * 此函数用于某些 getXXX 类型的 Node 解析,用户规则如下：
   * <LI>1 'ROOT1.ROOT2.LASTROOT'
   * <LI>2 最后一个根点必须存在唯一
   * @param queryNode Node
   * @param queryString String
   * @return String
   */
  public static String getString(Node queryNode, String queryString) {
    Node tempNode = queryNode;
    ArrayList pieceList = SysUtil.translateStringToArrayList(queryString, ".");
    for (int i = 0; i < pieceList.size(); i++) { // 一级一级深入搜索
      NodeList secNodeList = tempNode.getChildNodes(); // 当前根点的子节点列表
      boolean flag = false;
      for (int k = 0; k < secNodeList.getLength(); k++) { // 搜索当前子节点
        if (secNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
          // Each path segment is matched case-insensitively against child elements, and the first
          // match is followed. A missing segment ends the search with null.
          if (secNodeList.item(k).getNodeName().trim().equalsIgnoreCase(((String) pieceList.get(i)).
                                                      trim())) {
            tempNode = secNodeList.item(k);
            flag = true;
            break;
          }
        }
      }
      if (!flag) {
        tempNode = null;
        break;
      }
    }

    if (tempNode != null) {
      NodeList sonNodeList = tempNode.getChildNodes();
      String returnString = null;
      // Of the non-blank text children, the last one is returned trimmed.
      for (int i = 0; i < sonNodeList.getLength(); i++) {
        Node cNode = sonNodeList.item(i);
        if (cNode.getNodeType() == Node.TEXT_NODE) {
          if ((cNode.getNodeValue() != null) &&
              (cNode.getNodeValue().trim().length() > 0)) {
            returnString = cNode.getNodeValue().trim();
          }
        }
      }
      return returnString;
    }
    return null;
  }

  /**
   * 读取示例 XML 文件,打印根点下的子节点名称列表、值列表和节点串列表
   * @param args String[]
   */
  public static void main(String[] args) {
    String a = FileUtil.readFile("E:\\MyJavaProject\\JdlsFoundation\\XmlRuleGenerator\\dj_nsrxx.xml");
    System.out.println(getRootChildNodeNameList(a));
    System.out.println(getRootChildValueStrList(a));
    System.out.println(getRootChildNodeStrList(a));
  }

  /**
   * 功能:将 createDOM 解析得到的 XML 文档转换为等效的Properties,各层根点名称以"."连接形成Key
   * 例如: <REQUEST ROLE="GG"><MESG><FILE>0000</FILE></MESG></REQUEST> 的 FILE 值为 "0000"
   * 那么它会映射为
   * <PRE>
   * REQUEST.MESG.FILE --> 0000
   * </PRE>
   * 仅含非空文本的节点会被写入
   * @param xml String
   * @return Properties
   */
  static public Properties transXmlToProperties(String xml) {
    Properties p = new Properties();
    Document doc = XmlUtil.createDOM(xml);
    // If createDOM returned null, fillProperties throws on getChildNodes. Top-level names start
    // the key without a leading dot.
    XmlUtil.fillProperties(doc, "", p);
    return p;
  }
}
