/*
 * Finds elements by tag name in XML text by plain string scanning rather than building a tree. The
 * constructor strips comments once and caches the length. getFirstElementNode then locates a start
 * tag and decides whether it is self-closing. For a paired element it matches each nested
 * same-name opening with a later closing tag to find the real end, and returns the node text, body
 * and parsed attributes with that end offset. getElementNodeList repeats that lookup, resuming
 * from each match. The static generators write large sample files that main and the test methods
 * read back to time the lookups.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 处理xml字符串中的结点，适合结点多，内容长的xml处理 采用顺序查找方式
 */
public class LhyXmlParser {

  /**
   * Comment-stripped text that every search runs over; the constructor always replaces this
   * initial empty value.
   */
  private String xmlText = "";

  /**
   * When true, lookups print their cursors, offsets and extracted strings to standard output.
   */
  private boolean debug = false;

  /**
   * Offset in the stripped text where getElementNodeList and the one-argument getFirstElementNode
   * begin searching; 0 scans the whole text.
   */
  private int startIndex;

  /**
   * Cached length of the stripped text, used as the scan bound in findSelfCloseEnd.
   */
  private int bodyLength;

  /**
   * Searches the whole text with debug output off.
   */
  public LhyXmlParser(String xmlText) {
    this(xmlText, 0);
  }

  public LhyXmlParser(String xmlText, int startIndex) {
    this(xmlText, startIndex, false);
  }

  public LhyXmlParser(String xmlText, int startIndex, boolean debug) {
    // 删除注释
    this.xmlText = XmlUtil.deleteXmlComment(xmlText);
    // Comments are removed before the length is taken, so startIndex and every offset produced
    // later refer to the stripped text, not to the string passed in.
    this.bodyLength = this.xmlText.length();
    this.startIndex = startIndex;
    setDebug(debug);
  }

  private int minPosition(int pos1, int pos2, int pos3) {
    int result = 999999999;
    if (pos1 != -1 && pos1 < result) result = pos1;
    if (pos2 != -1 && pos2 < result) result = pos2;
    if (pos3 != -1 && pos3 < result) result = pos3;
    if (result == 9999) result = -1;
    return result;
  }

  /**
   * 解析属性字符串
   * @param attributeStr //属性字符串 name1="value" name2="value"
   * @return HashMap 属性Map
   */
  private static HashMap parseAttributes(String attributeStr) {
    HashMap result = new HashMap();
    // Null or blank input gives an empty map, never null.
    if (attributeStr == null || attributeStr.trim().length() == 0) return result;

    // Walks name=value pairs left to right. For a="1" b='x' it takes name a before the first '=',
    // drops the opening quote and cuts 1 at the next double quote. It repeats on b='x' with a
    // single quote, giving {a=1, b=x}. Each value goes through StringUtil.toUnEncodedXml. A
    // repeated name keeps its last value, and a value with no closing quote makes substring throw.
    String str = attributeStr.trim();
    int pos = str.indexOf("=");
    while (pos != -1) {
      String tmpStr = str.substring(0, pos).trim();
      String name = tmpStr;
      tmpStr = str.substring(pos + 1, str.length()).trim();
      // Drops one character, assumed to be the opening quote; the value ends at the matching quote.
      String quote = tmpStr.startsWith("'") ? "'" : "\"";
      str = tmpStr.substring(1, tmpStr.length()).trim();
      pos = str.indexOf(quote);
      tmpStr = str.substring(0, pos);
      str = str.substring(pos + 1, str.length()).trim();
      // The next pair is sought in the remaining text only, so the loop ends once no '=' is left.
      pos = str.indexOf("=");
      result.put(name, StringUtil.toUnEncodedXml(tmpStr));
    }
    return result;
  }

  /**
   * Returns the index of a "/>" reached from fromIndex before any '<', or -1. A '>' does not stop
   * the scan, so for <A>text</A> the '<' of the closing tag gives -1, while <A b="1"/> gives the
   * index of its "/>".
   */
  private int findSelfCloseEnd(String xmlText, int fromIndex) {
    int index = fromIndex;
    while (index < this.getBodyLength()) {
      if (xmlText.startsWith("/>", index)) { // 找到了末端结点
        return index;
      }
      if (xmlText.charAt(index) == '<') { // 中间有开始结点
        return -1;
      }
      index++;
    }
    return -1;
  }

  /**
   * Finds the first occurrence of tagStr from fromIndex that is a whole tag name. A hit counts
   * only when followed by a space, carriage return, tab, '>' or "/>", so searching for <NODE
   * passes over <NODES and keeps looking. tagStrLength must equal tagStr's length.
   */
  private int findTagStart(String xmlText, String tagStr, int fromIndex, int tagStrLength) {
    int index = xmlText.indexOf(tagStr, fromIndex);
    int next_index;
    while (index != -1) {
      next_index = index + tagStrLength;
      if (   xmlText.startsWith(" ", next_index)
          || xmlText.startsWith("\r", next_index)
          || xmlText.startsWith("\t", next_index)
          || xmlText.startsWith(">", next_index)
          || xmlText.startsWith("/>", next_index)) return index;
      // Resume past the rejected hit so the search always moves forward.
      index = xmlText.indexOf(tagStr, next_index);
    }
    return -1;
  }
  
  /**
   * 测试产生一个对FB34业务来说有效的xml
   */
  public static void generateTestFB34Xml() {
    
    // Builds a large sample: a header block, two detail sections of 1000 records and a third of
    // 10000, subtotal and total rows, and XML comments that the parser's constructor strips.
    StringBuffer xmlTxt = new StringBuffer("<?xml version=\"1.0\" encoding=\"gb2312\" ?>\r\n");
    xmlTxt.append("  <DZSBB>\r\n")
          .append(
          "          <!--增值税纳税申报表附列资料（表三）-->\r\n")
          .append("          <SB_FLZL3>\r\n")
          .append(
          "                  <!--表头信息-->\r\n")
          .append(
          "                  <!--\r\n 纳税人识别号\r\n  纳税人名称\r\n  申报抵扣所属期\r\n  填表日期\r\n  -->\r\n")
          .append("                  <SB_FLZL3_BTXX>\r\n")
          .append("                          <SB_FLZL3_NSRSBH>310101134532408</SB_FLZL3_NSRSBH>\r\n")
          .append("                          <SB_FLZL3_NSRMC>童寺企业</SB_FLZL3_NSRMC>\r\n")
          .append("                          <SB_FLZL3_SBDKSSQ>200305</SB_FLZL3_SBDKSSQ>\r\n")
          .append("                          <SB_FLZL3_TBRQ>20030622</SB_FLZL3_TBRQ>\r\n")
          .append("                  </SB_FLZL3_BTXX>\r\n")
          .append("                  <!--明细信息-->\r\n")
          .append("                  <!--\r\n  发票代码\r\n  发票号码\r\n  开票日期\r\n  金额\r\n  税额\r\n  销方纳税人识别号\r\n  认证日期\r\n  备注（用于记录是否由其它系统直接导入且未修改，0：否、1：是）\r\n  -->\r\n")
          .append("                  <SB_FLZL3_MXXX>\r\n")
          .append("                          <!--本期认证相符且本期申报抵扣-->\r\n")
          .append("                          <SB_FLZL3_BQRZBQSB>\r\n");
    //明细1000
    for (int i=0; i<1000; i++) {
      // Each record is one line of eight child elements; only the first child varies with i, so
      // every record's text differs.
      xmlTxt.append( new StringBuffer("<SB_FLZL3_BQRZBQSB_MX>")
                    .append("<SB_FLZL3_BQRZBQSB_FPDM>BQ").append(i).append("</SB_FLZL3_BQRZBQSB_FPDM>")
                    .append("<SB_FLZL3_BQRZBQSB_FPHM>").append("01850386").append("</SB_FLZL3_BQRZBQSB_FPHM>")
                    .append("<SB_FLZL3_BQRZBQSB_KPRQ>").append("20030510").append("</SB_FLZL3_BQRZBQSB_KPRQ>")
                    .append("<SB_FLZL3_BQRZBQSB_JE>").append("1000").append("</SB_FLZL3_BQRZBQSB_JE>")
                    .append("<SB_FLZL3_BQRZBQSB_SE>").append("170").append("</SB_FLZL3_BQRZBQSB_SE>")
                    .append("<SB_FLZL3_BQRZBQSB_XFSBH>").append("330602719597557").append("</SB_FLZL3_BQRZBQSB_XFSBH>")
                    .append("<SB_FLZL3_BQRZBQSB_RZRQ>").append("20030520").append("</SB_FLZL3_BQRZBQSB_RZRQ>")
                    .append("<SB_FLZL3_BQRZBQSB_BZ>").append("0").append("</SB_FLZL3_BQRZBQSB_BZ>")
            .append("</SB_FLZL3_BQRZBQSB_MX>").append("\r\n").toString() );
    }
    
    // Empty subtotal fields use self-closing tags, so the parser's self-closing branch is
    // exercised alongside paired tags.
    xmlTxt.append("<!--小计-->")
          .append("<SB_FLZL3_BQRZBQSB_XJ>")
          .append("<SB_FLZL3_BQRZBQSB_FPDM/>")
          .append("<SB_FLZL3_BQRZBQSB_FPHM/>")
          .append("<SB_FLZL3_BQRZBQSB_KPRQ/>")
          .append("<SB_FLZL3_BQRZBQSB_JE>").append("3000").append("</SB_FLZL3_BQRZBQSB_JE>")
          .append("<SB_FLZL3_BQRZBQSB_SE>").append("430").append("</SB_FLZL3_BQRZBQSB_SE>")
          .append("<SB_FLZL3_BQRZBQSB_XFSBH/>")
          .append("<SB_FLZL3_BQRZBQSB_RZRQ/>")
          .append("<SB_FLZL3_BQRZBQSB_BZ/>")
          .append("</SB_FLZL3_BQRZBQSB_XJ>")
          .append("</SB_FLZL3_BQRZBQSB>")
          .append("<!--前期认证相符且本期申报抵扣-->")
          .append("<SB_FLZL3_QQRZBQSB>");
    
    //明细1000
    for (int i=0; i<1000; i++) {
      xmlTxt.append( new StringBuffer("<SB_FLZL3_QQRZBQSB_MX>")
                    .append("<SB_FLZL3_QQRZBQSB_FPDM>QQ").append(i).append("</SB_FLZL3_QQRZBQSB_FPDM>")
                    .append("<SB_FLZL3_QQRZBQSB_FPHM>").append("07187053").append("</SB_FLZL3_QQRZBQSB_FPHM>")
                    .append("<SB_FLZL3_QQRZBQSB_KPRQ>").append("20030409").append("</SB_FLZL3_QQRZBQSB_KPRQ>")
                    .append("<SB_FLZL3_QQRZBQSB_JE>").append("100").append("</SB_FLZL3_QQRZBQSB_JE>")
                    .append("<SB_FLZL3_QQRZBQSB_SE>").append("17").append("</SB_FLZL3_QQRZBQSB_SE>")
                    .append("<SB_FLZL3_QQRZBQSB_XFSBH>").append("330602719597557").append("</SB_FLZL3_QQRZBQSB_XFSBH>")
                    .append("<SB_FLZL3_QQRZBQSB_RZRQ>").append("20030422").append("</SB_FLZL3_QQRZBQSB_RZRQ>")
                    .append("<SB_FLZL3_QQRZBQSB_BZ>").append("0").append("</SB_FLZL3_QQRZBQSB_BZ>")
            .append("</SB_FLZL3_QQRZBQSB_MX>").append("\r\n").toString() );
    }
    
    xmlTxt.append(" <!--小计-->")
          .append("<SB_FLZL3_QQRZBQSB_XJ>")
          .append("<SB_FLZL3_QQRZBQSB_FPDM/>")
          .append("<SB_FLZL3_QQRZBQSB_FPHM/>")
          .append("<SB_FLZL3_QQRZBQSB_KPRQ/>")
          .append("<SB_FLZL3_QQRZBQSB_JE>").append("300").append("</SB_FLZL3_QQRZBQSB_JE>")
          .append("<SB_FLZL3_QQRZBQSB_SE>").append("43").append("</SB_FLZL3_QQRZBQSB_SE>")
          .append("<SB_FLZL3_QQRZBQSB_XFSBH/>")
          .append("<SB_FLZL3_QQRZBQSB_RZRQ/>")
          .append("<SB_FLZL3_QQRZBQSB_BZ/>")
          .append("</SB_FLZL3_QQRZBQSB_XJ>")
          .append("</SB_FLZL3_QQRZBQSB>\r\n")
          .append("                         <!--合计-->\r\n")
          .append("                         <SB_FLZL3_HJ>")
          .append("<SB_FLZL3_HJ_FPDM/>")
          .append("<SB_FLZL3_HJ_FPHM/>")
          .append("<SB_FLZL3_HJ_KPRQ/>")
          .append("<SB_FLZL3_HJ_JE>").append("3300").append("</SB_FLZL3_HJ_JE>")
          .append("<SB_FLZL3_HJ_SE>").append("473").append("</SB_FLZL3_HJ_SE>")
          .append("<SB_FLZL3_HJ_XFSBH/>")
          .append("<SB_FLZL3_HJ_RZRQ/>")
          .append("<SB_FLZL3_HJ_BZ/>")
          .append("</SB_FLZL3_HJ>")
          .append("</SB_FLZL3_MXXX>\r\n")
          .append("         </SB_FLZL3>\r\n")
          .append("         <!--增值税纳税申报表附列资料（表四）-->\r\n")
          .append("         <SB_FLZL4>\r\n")
          .append("                 <!--表头信息-->\r\n")
          .append("                 <!--\r\n 纳税人识别号\r\n 纳税人名称\r\n 申报所属期\r\n 填表日期\r\n -->\r\n")
          .append("                 <SB_FLZL4_BTXX>\r\n")
          .append("                         <SB_FLZL4_NSRSBH>310101134532408</SB_FLZL4_NSRSBH>\r\n")
          .append("                         <SB_FLZL4_NSRMC>童寺企业</SB_FLZL4_NSRMC>\r\n")
          .append("                         <SB_FLZL4_SBDKSSQ>200305</SB_FLZL4_SBDKSSQ>\r\n")
          .append("                         <SB_FLZL4_TBRQ>20030622</SB_FLZL4_TBRQ>\r\n")
          .append("                 </SB_FLZL4_BTXX>\r\n")
          .append("                <!--明细信息-->\r\n")
          .append("                <!--\r\n 发票代码\r\n 发票号码\r\n 开票日期\r\n 金额\r\n 税额\r\n 购方纳税人识别号\r\n 作废标志（0：未作废、1：已作废）\r\n 备注（用于记录是否由其它系统直接导入且未修改，0：否、1：是）\r\n -->\r\n")
          .append("                 <SB_FLZL4_MXXX>\r\n");
    
    //增加明细1万条
    for (int i=0; i<10000; i++) {
      // SB_FLZL4_MXXX_MX is the element test_new and test_old search for, so this loop sets the
      // size of that benchmark.
      xmlTxt.append( new StringBuffer("<SB_FLZL4_MXXX_MX>")
                    .append("<SB_FLZL4_MXXX_FPDM>XX").append(i).append("</SB_FLZL4_MXXX_FPDM>")
                    .append("<SB_FLZL4_MXXX_FPHM>").append("74676476").append("</SB_FLZL4_MXXX_FPHM>")
                    .append("<SB_FLZL4_MXXX_KPRQ>").append("20030510").append("</SB_FLZL4_MXXX_KPRQ>")
                    .append("<SB_FLZL4_MXXX_JE>").append("200").append("</SB_FLZL4_MXXX_JE>")
                    .append("<SB_FLZL4_MXXX_SE>").append("34").append("</SB_FLZL4_MXXX_SE>")
                    .append("<SB_FLZL4_MXXX_XFSBH>").append("330602719597557").append("</SB_FLZL4_MXXX_XFSBH>")
                    .append("<SB_FLZL4_MXXX_ZF>").append("0").append("</SB_FLZL4_MXXX_ZF>")
                    .append("<SB_FLZL4_MXXX_BZ>").append("0").append("</SB_FLZL4_MXXX_BZ>")
            .append("</SB_FLZL4_MXXX_MX>").append("\r\n").toString() );
    }
    
    xmlTxt.append("<!--合计-->")
          .append("<SB_FLZL4_HJ>")
          .append("<SB_FLZL4_HJ_FPDM/>")
          .append("<SB_FLZL4_HJ_FPHM/>")
          .append("<SB_FLZL4_HJ_KPRQ/>")
          .append("<SB_FLZL4_HJ_JE>").append("1000").append("</SB_FLZL4_HJ_JE>")
          .append("<SB_FLZL4_HJ_SE>").append("150").append("</SB_FLZL4_HJ_SE>")
          .append("<SB_FLZL4_HJ_XFSBH/>")
          .append("<SB_FLZL4_HJ_BZ/>")
          .append("</SB_FLZL4_HJ>")
          .append("</SB_FLZL4_MXXX>")
          .append("</SB_FLZL4>")
          .append("</DZSBB>");
    FileUtil.writeFile("d:/dev/test/fb34.xml", xmlTxt.toString());
  }
  
  /**
   * 测试生成一个xml文档
   */
  public static void generateTestXml() {
    // Writes a second sample of 10000 top-level NODE elements. Each holds NODE children nested up
    // to six levels, mixing attributes, self-closing tags and trailing spaces. testnode reads it
    // back.
    StringBuffer xmlTxt = new StringBuffer("\r\n<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n<root>\r\n");
    
    //增加明细1万条
    for (int i=0; i<10000; i++) {
      xmlTxt.append( new StringBuffer("   ")  //1层
      		  .append("<NODE seq=\"").append(i).append("\" ssssss=\"1\" file=\"5555\">")
            .append("   ").append("\r\n")
            .append("     <NODE>AA</NODE>").append("\r\n") // 2层
            .append("     <NODE NAME=\"2\"/>").append("\r\n") // 2层
            .append("     <NODE NAME=\"3\">").append("\r\n") // 2层
            .append("        <NODE NAME=\"4\"/>").append("\r\n") // 3层
            .append("        <NODE NAME=\"5\"/> ").append("\r\n") // 3层
            .append("        <NODE>").append("\r\n") // 3层
            .append("          <NODE>").append("\r\n") // 4层
            .append("             <NODE NAME=\"9\"/> ").append("\r\n") // 5层
            .append("             <NODE> ").append("\r\n") // 5层
            .append("                <NODE/>").append("\r\n") // 6层
            .append("             </NODE>").append("\r\n") // 5层
            .append("          </NODE>     ").append("\r\n") // 4层
            .append("        </NODE>").append("\r\n") // 3层
            .append("        <NODE NAME=\"7\"/>").append("\r\n") // 3层
            .append("     </NODE>").append("\r\n") // 2层
            .append("</NODE>").toString()   // 1层
      );
    }

    xmlTxt.append("</root>\r\n");
    
    FileUtil.writeFile("d:/dev/test/demo.xml", xmlTxt.toString());
  }

  /**
   * @return Returns the bodyLength.
   */
  public int getBodyLength() {
    return bodyLength;
  }
  
  /**
   * 提取指定结点的xml信息
   * @param nodeName
   * @return XmlNode[] 返回的结点列表，未找到时返回null
   */
  public XmlNode[] getElementNodeList(String nodeName) {
    // Collects matches in document order by calling getFirstElementNode repeatedly, each time from
    // the body index of the last match. getFirstElementNode builds that wrapper with the offset
    // just past the matched node, so a same-name node nested inside a match appears only within
    // the outer node's text.
    ArrayList alNode = new ArrayList();
    XmlNodeWithIndex node_result;
    int seq = 0;
    int fromIndex = this.startIndex;
    boolean end = false;
    while (!end) {
      if ( (node_result = this.getFirstElementNode(nodeName, fromIndex)) == null ) {
        end = true;
        continue; //end_while:
      }
      // Overwrites the 0 set by getFirstElementNode with the node's position in this list,
      // counting from 0.
      node_result.getXmlNode().setSequence(seq);
      alNode.add(node_result.getXmlNode());
      fromIndex = node_result.getBodyIndex();
      seq++;
    } //end_while
    
    // No match gives null rather than an empty array, so callers must check before reading length.
    if (alNode.isEmpty()) {
      return null;
    } else {
      XmlNode[] result = new XmlNode[alNode.size()];
      for (int i=0; i<alNode.size(); i++) result[i] = (XmlNode)alNode.get(i);
      return result;
    }
  }
  
  /**
   * 获得指定结点的第一个，按顺序查找
   * @param nodeName
   * @return 返回结点的第一次出现，如果未找到，返回null
   */
  public XmlNode getFirstElementNode(String nodeName) {
    // Searches from startIndex and discards the end offset that the two-argument overload returns.
    XmlNodeWithIndex result = getFirstElementNode(nodeName, this.startIndex);
    if (result != null)
      return result.getXmlNode();
    else
      return null;
  }
  
  /**
   * 获得指定结点的第一个，按顺序查找
   * @param nodeName
   * @return 返回结点的第一次出现，如果未找到，返回null
   */
  public XmlNodeWithIndex getFirstElementNode(String nodeName, int fromIndex) {
    // The start pattern stops at the name so attributes may follow; the end pattern includes '>'.
    StringBuffer head_tag = new StringBuffer("<").append(nodeName);
    int head_tag_length = head_tag.length();
    StringBuffer tail_tag = new StringBuffer("</").append(nodeName).append(">");
    int tail_tag_length = tail_tag.length();
    
    int start_node_index = -1;
    int start_value_index = -1;
    int end_value_index = -1;
    int end_node_index = -1;
    int head_pos, tail_pos;
    int pos;
    
    boolean isSelfClose = false;
    boolean isEnd = false;
    
    head_pos = fromIndex;
    tail_pos = fromIndex;
    // start_node_index marks the '<' of the first whole-name start tag; head_pos then moves just
    // past the name.
    pos = findTagStart(this.xmlText, head_tag.toString(), head_pos, head_tag_length);
    if (pos != -1) {
      head_pos = pos;
      start_node_index = pos;
      head_pos = head_pos + head_tag_length;
    } else {
      if (this.debug) System.out.println( "非法结点[" + nodeName + "]!");
      return null;
    }
    //处理<node/>的情况
    int self_close_pos = findSelfCloseEnd(this.xmlText, head_pos);
    if (self_close_pos != -1) {
      //没有子结点：<AA attr="a"/>
      head_pos = self_close_pos + 2;  //2为固定
      end_value_index = self_close_pos;
      end_node_index = head_pos;
      isSelfClose = true;
      isEnd = true;
    } else { //有子结点
      // 结束结点从起始位置开始查找
      int end_pos = this.xmlText.indexOf(tail_tag.toString(), tail_pos);
      if (end_pos != -1) {
        tail_pos = end_pos + tail_tag_length;
        end_value_index = end_pos;
        end_node_index = tail_pos;
      } else {
        if (this.debug) System.out.println( "非法结点[" + nodeName + "]!");
        return null;
      }
    }
    
    //看看中间有没有同名结点：嵌套的同名结点使结束位置后移到下一个结束结点
    while (!isEnd) {
      // Debug trace of both cursors on each pass.
      if (this.debug) {
        System.out.println("head_pos::" + head_pos);
        System.out.println("tail_pos::" + tail_pos);
      }
      
      pos = findTagStart(this.xmlText, head_tag.toString(), head_pos, head_tag_length);
      if (pos != -1) {
        head_pos = pos + head_tag_length;
        // A start whose name ends beyond the current end lies outside this element, so the end is
        // final.
        if (head_pos > tail_pos) {
          isEnd = true;
          break;
        }
        
        // A nested self-closing element needs no closing tag; skip past its "/>" and keep looking.
        int self_tail = findSelfCloseEnd(this.xmlText, head_pos);
        if (self_tail != -1) { //self_close
          //没有子结点：<AA attr="a"/>
          head_pos = self_tail + 2;  //2为固定
          continue;
        } else { //找结束结点
          // Pair this nested start with the next closing tag after the current end, extending the
          // element; with none left, null is returned.
          int max_end = this.xmlText.indexOf(tail_tag.toString(), tail_pos);
          if (max_end != -1) { // 找到
            tail_pos = max_end + tail_tag_length;
            end_value_index = max_end;
            end_node_index = tail_pos;
          } else {
            if (this.debug) System.out.println( "非法结点[" + nodeName + "]!");
            return null;
          }
        }
      } else {
        // No further start tag, so the current end stands.
        isEnd = true;
        break;
      }
    }
    
    if (isEnd) {
      String node_str = this.xmlText.substring(start_node_index, end_node_index);
      String value_str = "";
      String attribute_str = "";
      int index = start_node_index + head_tag_length;
      if (isSelfClose) {
        // A self-closing element has no body; its attribute text lies between the name and "/>".
        attribute_str = this.xmlText.substring(index, end_value_index).trim();
      } else {
        // For a paired element the body starts after the first '>' following the start, and the
        // attribute text is whatever lies between the name and that '>'.
        start_value_index = this.xmlText.indexOf(">", start_node_index) + 1;
        value_str = this.xmlText.substring(start_value_index, end_value_index);
        attribute_str = this.xmlText.substring(index, start_value_index - 1);
      }
      
      if (this.debug) {
        System.out.println( "start_node_index::" + start_node_index);
        System.out.println( "start_value_index::" + start_value_index);
        System.out.println( "end_value_index::" + end_value_index);
        System.out.println( "end_node_index::" + end_node_index);
        System.out.println( "nodeStr::\r\n" + node_str + "\r\n");
        System.out.println( "valueStr::\r\n" + value_str + "\r\n");
        System.out.println( "attributeStr::\r\n" + attribute_str + "\r\n");
      }
      
      // The node holds the full element text, the raw body with any inner tags, and the attribute
      // map; sequence is 0 and the value object stays null.
      XmlNode xml_node = new XmlNode();
      xml_node.setSequence(0);
      xml_node.setNodeStr(node_str);
      xml_node.setAttributeMap(parseAttributes(attribute_str));
      xml_node.setValueStr(value_str);
      xml_node.setValueObject(null);
      // Carries end_node_index, the offset just past "/>" or the closing tag, so callers can
      // continue from there.
      return new XmlNodeWithIndex(xml_node, end_node_index);
    }
    
    return null;
  }

  /**
   * @return Returns the debug.
   */
  public boolean isDebug() {
    return debug;
  }
  
  /**
   * Order matters: the sample file must be written before test_new reads it.
   */
  public static void main(String[] args) {
    //测试性能：先运行本语句生成测试文件
    generateTestFB34Xml();
    test_new();
  }
  
  /**
   * @param debug debug信息输出，在分析程序执行错误时使用
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }
  
  /**
   * Times XmlUtil.getElementNodeList on the file written by generateTestFB34Xml and prints the
   * elapsed milliseconds and match count.
   */
  public static void test_new() {
    String s = FileUtil.readFile("D:\\dev\\test/fb34.xml");
    long start = System.currentTimeMillis();
    XmlNode[] nodes = XmlUtil.getElementNodeList(s, "SB_FLZL4_MXXX_MX");
    System.out.println( "new parser total waste::" + (System.currentTimeMillis() - start));
    System.out.println( "result length::" + nodes.length);
  }
  
  /**
   * Same timing with XmlUtil.getElementNodeList_old, for comparing the two on identical input.
   */
  public static void test_old() {
    String s = FileUtil.readFile("D:\\dev\\test/fb34.xml");
    long start = System.currentTimeMillis();
    XmlNode[] nodes = XmlUtil.getElementNodeList_old(s, "SB_FLZL4_MXXX_MX");
    System.out.println( "old parser total waste::" + (System.currentTimeMillis() - start));
    System.out.println( "result length::" + nodes.length);
  }
  
  /**
   * Times this class directly on the nested sample from generateTestXml, searching for NODE from
   * offset 0 with debug output off.
   */
  public static void testnode() {
    String s = FileUtil.readFile("D:\\dev\\test/demo.xml");
    
    long start = System.currentTimeMillis();
    LhyXmlParser parser = new LhyXmlParser(s, 0, false);
    XmlNode[] nodes = parser.getElementNodeList("NODE");
    System.out.println( "total waste::" + (System.currentTimeMillis() - start));
    System.out.println( "result length::" + nodes.length);
  }

}
