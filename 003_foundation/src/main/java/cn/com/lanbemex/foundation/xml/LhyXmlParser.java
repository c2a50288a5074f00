/*
 * Finds XML elements by tag name by searching the text directly, without building a tree. The
 * constructor strips comments through XmlUtil and records the length and a start offset.
 * getFirstElementNode scans from a position for an opening tag and decides whether it is
 * self-closing or paired. It then balances nested tags of the same name and slices out the whole
 * node text, the inner text and an attribute map into an XmlNode, paired with the offset just past
 * the node. getElementNodeList repeats that call, resuming at each returned offset, so same-name
 * nodes nested inside a found node are not listed separately.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LhyXmlParser{

  /**
   * Holds the text after comment removal; every offset used by this class refers to this text, not
   * to the constructor argument.
   */
  private String body = "";
  private boolean debug = false;
  /**
   * Starting offset used by the public lookups that take no position.
   */
  private int body_pos = 0;
  /**
   * Cached length of the stripped body; getNoBodyNodeEndIndex uses it as its scan bound.
   */
  private int bodyLength = 0;

  public LhyXmlParser(String body){
    this(body,0);
  }


  public LhyXmlParser(String body,int body_pos){
    this(body,body_pos,false);
  }


  /**
   * Comments are removed before the length is taken, so bodyLength matches the searched text;
   * body_pos is therefore an offset into the stripped text.
   */
  public LhyXmlParser(String body,int body_pos,boolean debug){
    this.body = XmlUtil.deleteXmlComment(body);
    this.bodyLength = this.body.length();
    this.body_pos = body_pos;
    setDebug(debug);
  }


  public boolean isDebug(){
    return this.debug;
  }


  public void setDebug(boolean debug){
    this.debug = debug;
  }



  /**
   * Returns the smallest argument that is not -1, or -1 when all are -1; for example
   * getMin(7,-1,3) gives 3. An argument of 999999999 or more is ignored just like -1.
   */
  private int getMin(int i,int j,int k){
     int min = 999999999;
     if (i!=-1 && i<min) min = i;
     if (j!=-1 && j<min) min = j;
     if (k!=-1 && k<min) min = k;
     if (min==999999999) return -1;
     return min;
  }

  /*标签名后面必须是空白、'>'或'/>'，以免匹配到名字前缀相同的其它结点*/
  private int getStartIndex(String body,String head,int pos,int head_length){

    int tempindex,tmplen;
    // A plain indexOf for "<A" would also hit "<AB"; each hit is kept only if a space, CR, tab,
    // '>' or "/>" follows the name. For example, with body "<AB><A x>" the hit at 0 is rejected
    // because 'B' follows, and the hit at 4 is returned.
    tempindex = body.indexOf(head,pos);
    while ( tempindex!=-1 ){
      tmplen = tempindex + head_length;
      if ( body.startsWith(" ",tmplen) || body.startsWith("\r",tmplen) || body.startsWith("\t",tmplen) ||body.startsWith(">",tmplen) || body.startsWith("/>",tmplen)  ) {
         return tempindex;
      }else{
         // Resuming at the end of the name keeps the rejected occurrence from being found again.
         tempindex = body.indexOf(head,tmplen);
      }
    }
    return -1;
  }


  public int getBodyLength(){
    return this.bodyLength;
  }

  /**
   * When false, getFirstElementNode leaves nodeStr empty instead of copying the full node text for
   * every match.
   */
  private boolean saveNodeStr = true;


  public boolean isSaveNodeStr(){
    return this.saveNodeStr;
  }

  public void setSaveNodeStr(boolean saveNodeStr){
    this.saveNodeStr = saveNodeStr;
  }

  /*用于简单结点，即身体是空<node/>样式的*/
  private int getNoBodyNodeEndIndex(String body,int pos){
    // Scans forward from just after the tag name. Meeting "/>" before any '<' means the element
    // closes itself, and the index of the '/' is returned. Meeting a '<' first means the opening
    // tag ended with '>' and content follows, so -1 is returned. For "<A>x</A>", scanning from
    // index 2 passes '>' and 'x' and stops at the '<' of "</A>".
    for(int i=pos;i<getBodyLength();i++){
       if ( body.startsWith("/>",i) ){
          return i;
       }else{
          if ( (body.charAt(i)=='<') ) return -1;
       }
    }
    return -1;
  }


  /**
   * Expects name="value" or name='value' pairs. A value is cut at the next matching quote, so it
   * may not contain its own raw quote character. Values are trimmed and then XML-unescaped.
   * A repeated name keeps the last value.
   */
  private HashMap getAttributeMap(String attributeStr){
     HashMap result = new HashMap();
     if ( attributeStr==null ) return result;
     attributeStr = attributeStr.trim();
     if ( attributeStr.length()==0 ) return result;
     String name,value;
     int pos = 0;
     // Each round takes the text from pos up to the next '=' as the name, then reads the value
     // between the nearer quote and the next quote of the same kind. Example: for a="1" b='x', the
     // first round gives name "a" with value "1" and leaves pos at 5; the second round trims " b"
     // to "b" and reads x between the single quotes.
     int index = attributeStr.indexOf("=",pos);
     while ( index!=-1 ){
           name  = attributeStr.substring(pos,index).trim();
           pos = index+1;
           // The third argument is -1, so getMin simply picks whichever quote character appears
           // first.
           int quoteAt = getMin(attributeStr.indexOf("\"",pos),attributeStr.indexOf("'",pos),-1);
           String quote = (quoteAt!=-1 && attributeStr.charAt(quoteAt)=='\'') ? "'" : "\"";
           pos = quoteAt+1;
           int valueEnd = attributeStr.indexOf(quote,pos);
           value = attributeStr.substring(pos,valueEnd).trim();
           pos = valueEnd+1;
           index = attributeStr.indexOf("=",pos);
           result.put(name,StringUtil.toUnEncodedXml(value));
     }
     return result;
  }



  /**
   * Accepts only double-quoted values: after '=' it drops one character as the opening quote and
   * reads up to the next '"'. Values are not trimmed, so a="1" gives a mapped to 1.
   */
  private HashMap getAttributeMap_old(String attributeStr){
    HashMap result = new HashMap();
    if (attributeStr==null || attributeStr.trim().length()==0) return result;
    String s = attributeStr.trim();
    int index = s.indexOf("=");
    String name,value;
    while ( index!=-1 ){
      name = s.substring(0,index).trim();
      s = s.substring(index+1,s.length()).trim();
      s = s.substring(1,s.length()).trim();
      value = s.substring(0,s.indexOf("\""));
      s = s.substring(s.indexOf("\"")+1,s.length()).trim();
      index = s.indexOf("=");
      result.put(name,StringUtil.toUnEncodedXml(value));
    }
    return result;
  }


  /**
   * Searches from body_pos and returns only the XmlNode, dropping the end offset; it returns null
   * when no complete element is found.
   */
  public XmlNode getFirstElementNode(String name){
    TempParseNode tempParseNode = getFirstElementNode(name,this.body_pos);
    if ( tempParseNode!=null ){
       return tempParseNode.getXmlNode();
    }
    return null;
  }


  public TempParseNode  getFirstElementNode(String name,int pos){
    // head omits '>' so that attributes may follow the name, while tail must match the closing tag
    // exactly.
    String head = new StringBuffer().append("<").append(name).toString();
    String tail = new StringBuffer().append("</").append(name).append(">").toString();

    int head_length = head.length();
    int tail_length = tail.length();

    int start_node_index=-1;
    int start_value_index=-1;
    int end_value_index=-1;
    int end_node_index=-1;

    // head_pos marks where to look for the next opening tag, and tail_pos sits just past the
    // currently chosen closing tag; both start at pos.
    int head_pos =pos;
    int tail_pos =pos;

    int i=0;
    int j=0;

    boolean hasNoBody=false;
    boolean find=false;

    i = getStartIndex( this.body,head,head_pos,head_length);
    if (i==-1){
      if (this.debug) System.out.println(new StringBuffer().append("非法结点[").append(name).append("]!").toString());
      return null;
    }
    start_node_index =i;
    head_pos = i +head_length;

    // A self-closing first tag completes the match at once: end_value_index is the '/' of "/>",
    // and end_node_index lies just past it.
    j = getNoBodyNodeEndIndex( this.body,head_pos);
    if (j!=-1){
       head_pos = j+2;
       end_value_index  = j;
       end_node_index  = head_pos;
       hasNoBody = true;
       find  = true;
    } else{
       // Otherwise the first candidate closing tag is searched from pos; the loop below may move
       // it later.
       j = this.body.indexOf(tail,tail_pos);
       if (j==-1) {
         if (this.debug) System.out.println(new StringBuffer().append("非法结点[").append(name).append("]!").toString());
         return null;
       }
       tail_pos = j +tail_length;
       end_value_index = j;
       end_node_index = tail_pos;
    }

    /*同名结点嵌套时，每遇到一个内层开始标签就把结束标签往后推一个*/
    while ( !find){

        if (debug){
          System.out.println(new StringBuffer().append("head_pos::").append(head_pos).toString());
          System.out.println(new StringBuffer().append("tail_pos::").append(tail_pos).toString());
        }


        // Each further "<name" that starts before tail_pos is nested inside the candidate. A
        // self-closing one only advances head_pos, while a paired one pushes the closing tag to
        // the next "</name>" after tail_pos. If no opening tag remains, or the next one lies
        // beyond tail_pos, the current closing tag balances the node.
        i = getStartIndex(this.body,head,head_pos,head_length);
        if ( i==-1 ){
           find = true;
           break;
        }else{
           head_pos = i +head_length;
           // Example with "<A><A>x</A></A>": the outer tag is at 0 and the first tail is at 7, so
           // tail_pos is 11. The inner "<A" at 3 gives head_pos 5, which is not past 11 and is not
           // self-closing, so the tail moves to 11 and tail_pos becomes 15. No further "<A"
           // exists, so the node spans 0 to 15.
           if(  head_pos <= tail_pos ){
              j = getNoBodyNodeEndIndex(this.body,head_pos);
              if (j!=-1){
                 head_pos = j+2;
              }else{
                 j = this.body.indexOf(tail,tail_pos);
                 if (j==-1){
                    if (this.debug) System.out.println(new StringBuffer().append("非法结点[").append(name).append("]!").toString());
                    return null;
                 }
                 tail_pos = j +tail_length;
                 end_value_index = j;
                 end_node_index = tail_pos;
              }
           }else{
              find = true;
              break;
           }
        }
    }

    if ( find){

       String nodeStr = "";
       // nodeStr runs from the '<' through the end of the closing tag or "/>".
       if ( isSaveNodeStr() ) nodeStr = body.substring(start_node_index,end_node_index);

       String valueStr = "";

       String attributeStr = "";
       // The attribute text starts right after the tag name.
       int attributeStartIndex = start_node_index +head_length;
       if ( hasNoBody ){
          // For a self-closing node, the attribute text runs up to the '/' of "/>".
          attributeStr = body.substring(attributeStartIndex,end_value_index).trim();
       }else{
          // The first '>' after the tag start is taken as the end of the opening tag. The inner
          // text is kept raw, without unescaping, and includes any nested markup.
          start_value_index = body.indexOf(">",start_node_index)+1;
          valueStr = body.substring(start_value_index,end_value_index);
          // This text is left untrimmed here because getAttributeMap trims it.
          attributeStr = body.substring(attributeStartIndex,start_value_index-1);
       }

       if (debug){
          System.out.println(new StringBuffer().append("start_node_index::").append(start_node_index).toString());
          System.out.println(new StringBuffer().append("start_value_index::").append(start_value_index).toString());
          System.out.println(new StringBuffer().append("end_value_index::").append(end_value_index).toString());
          System.out.println(new StringBuffer().append("end_node_index::").append(end_node_index).toString());

          System.out.println(new StringBuffer().append("nodeStr::\r\n").append(nodeStr).append("\r\n").toString());
          System.out.println(new StringBuffer().append("valueStr::\r\n").append(valueStr).append("\r\n").toString());
          System.out.println(new StringBuffer().append("attributeStr::\r\n").append(attributeStr).append("\r\n").toString());
       }

       XmlNode result = new XmlNode();
       // The sequence is always 0 here; getElementNodeList overwrites it with its running index.
       result.setSequence(0);
       result.setNodeStr(nodeStr);
       result.setAttributeMap(getAttributeMap(attributeStr));
       result.setValueStr(valueStr);
       result.setValueObject(null);
       // end_node_index is returned with the node so that callers can resume searching just past
       // it.
       return new TempParseNode(result,end_node_index);
    }
    return null;
  }


  /**
   * Collects the matches in document order and numbers them 0, 1, 2 and so on. Collection stops at
   * the first failed lookup, which also happens when a later opening tag has no closing tag.
   */
  public XmlNode[]  getElementNodeList(String name){
   ArrayList al = new ArrayList();
   boolean hasElement = true;
   int seq_num=0;
   int temp_pos = this.body_pos;
   TempParseNode temp_element;

   while(hasElement){
      temp_element =  getFirstElementNode(name,temp_pos);
      if (temp_element==null){
         hasElement =false;
      }else{
         temp_element.getXmlNode().setSequence(seq_num);
         al.add(temp_element.getXmlNode());
         // Resuming after the whole node skips any same-name descendants inside it.
         temp_pos = temp_element.getBodyIndex();
         seq_num++;
      }
   }

   // Returns null rather than an empty array when nothing matched.
   if ( al.isEmpty() ) return null;

   XmlNode[] result  = new XmlNode[al.size()];
   for(int i=0;i<al.size();i++) result[i] = (XmlNode)al.get(i);
   return result;
  }



   /**
    * Writes a sample file whose root holds 10000 copies of a deeply nested same-name NODE
    * structure that mixes self-closing and paired forms. The file exercises the nesting balance in
    * getFirstElementNode and is read by testnode.
    */
   public static void generateTestXml(){
     StringBuffer body = new StringBuffer("\r\n<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n<root>\r\n" );
     for(int i=0;i<10000;i++){
          body.append(
          new StringBuffer("")
          .append("   <NODE seq=\"").append(i).append("\" ssssss=\"1\" file=\"5555\">   ").append("\r\n")
          .append("     <NODE>AA</NODE>").append("\r\n")
          .append("     <NODE NAME=\"2\"/>").append("\r\n")
          .append("     <NODE NAME=\"3\">").append("\r\n")
          .append("        <NODE NAME=\"4\"/>").append("\r\n")
          .append("        <NODE NAME=\"5\"/> ").append("\r\n")
          .append("        <NODE>").append("\r\n")
          .append("          <NODE>").append("\r\n")
          .append("             <NODE NAME=\"9\"/> ").append("\r\n")
          .append("             <NODE> ").append("\r\n")
          .append("                <NODE/>").append("\r\n")
          .append("             </NODE>").append("\r\n")
          .append("          </NODE>     ").append("\r\n")
          .append("        </NODE>").append("\r\n")
          .append("        <NODE NAME=\"7\"/>").append("\r\n")
          .append("     </NODE>").append("\r\n")
          .append("</NODE>").toString()
          );
     }
       body.append("</root>\r\n");
       FileUtil.writeFile("d:/devuser/test/demo.xml", body.toString());
     }



   /**
    * Writes a larger sample file containing commented sections and many repeated record elements,
    * including 10000 SB_FLZL4_MXXX_MX records; test_new and test_old read this file.
    */
   public static void generateTestFB34Xml(){
     StringBuffer body = new StringBuffer("<?xml version=\"1.0\" encoding=\"gb2312\" ?>\r\n");
     body.append(
       new StringBuffer()
         .append("  <DZSBB>\r\n")
         .append("          <!--增值税纳税申报表附列资料（表三）-->\r\n")
         .append("          <SB_FLZL3>\r\n")
         .append("                  <!--表头信息-->\r\n")
         .append("                  <!--\r\n")
         .append(" 纳税人识别号\r\n")
         .append("  纳税人名称\r\n")
         .append("  申报抵扣所属期\r\n")
         .append("  填表日期\r\n")
         .append("  -->\r\n")
         .append("                  <SB_FLZL3_BTXX>\r\n")
         .append("                          <SB_FLZL3_NSRSBH>310101134532408</SB_FLZL3_NSRSBH>\r\n")
         .append("                          <SB_FLZL3_NSRMC>童寺企业</SB_FLZL3_NSRMC>\r\n")
         .append("                          <SB_FLZL3_SBDKSSQ>200305</SB_FLZL3_SBDKSSQ>\r\n")
         .append("                          <SB_FLZL3_TBRQ>20030622</SB_FLZL3_TBRQ>\r\n")
         .append("                  </SB_FLZL3_BTXX>\r\n")
         .append("                  <!--明细信息-->\r\n")
         .append("                  <!--\r\n")
         .append("  发票代码\r\n")
         .append("  发票号码\r\n")
         .append("  开票日期\r\n")
         .append("  金额\r\n")
         .append("  税额\r\n")
         .append("  销方纳税人识别号\r\n")
         .append("  认证日期\r\n")
         .append("  备注（用于记录是否由其它系统直接导入且未修改，0：否、1：是）\r\n")
         .append("  -->\r\n")
         .append("                  <SB_FLZL3_MXXX>\r\n")
         .append("                          <!--本期认证相符且本期申报抵扣-->\r\n")
         .append("                          <SB_FLZL3_BQRZBQSB>\r\n").toString()
     );
     for(int i=0;i<1000;i++){
        body.append(
         new StringBuffer().append("")
          .append("<SB_FLZL3_BQRZBQSB_MX>")
              .append("<SB_FLZL3_BQRZBQSB_FPDM>").append("BQ").append(i).append("</SB_FLZL3_BQRZBQSB_FPDM>")
              .append("<SB_FLZL3_BQRZBQSB_FPHM>").append("01850386").append("</SB_FLZL3_BQRZBQSB_FPHM>")
              .append("<SB_FLZL3_BQRZBQSB_KPRQ>").append("20030510").append("</SB_FLZL3_BQRZBQSB_KPRQ>")
              .append("<SB_FLZL3_BQRZBQSB_JE>").append("1000").append("</SB_FLZL3_BQRZBQSB_JE>")
              .append("<SB_FLZL3_BQRZBQSB_SE>").append("170").append("</SB_FLZL3_BQRZBQSB_SE>")
              .append("<SB_FLZL3_BQRZBQSB_XFSBH>").append("330602719597557").append("</SB_FLZL3_BQRZBQSB_XFSBH>")
              .append("<SB_FLZL3_BQRZBQSB_RZRQ>").append("20030520").append("</SB_FLZL3_BQRZBQSB_RZRQ>")
              .append("<SB_FLZL3_BQRZBQSB_BZ>").append("0").append("</SB_FLZL3_BQRZBQSB_BZ>")
          .append("</SB_FLZL3_BQRZBQSB_MX>").append("\r\n")
          .toString()
        );
     }
     body.append(
        new StringBuffer().append("")
        .append("<!--小计-->")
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
      .append("<SB_FLZL3_QQRZBQSB>").toString()
     );
     for(int i=0;i<1000;i++){
        body.append(
         new StringBuffer().append("")
          .append("<SB_FLZL3_QQRZBQSB_MX>")
              .append("<SB_FLZL3_QQRZBQSB_FPDM>").append("QQ").append(i).append("</SB_FLZL3_QQRZBQSB_FPDM>")
              .append("<SB_FLZL3_QQRZBQSB_FPHM>").append("07187053").append("</SB_FLZL3_QQRZBQSB_FPHM>")
              .append("<SB_FLZL3_QQRZBQSB_KPRQ>").append("20030409").append("</SB_FLZL3_QQRZBQSB_KPRQ>")
              .append("<SB_FLZL3_QQRZBQSB_JE>").append("100").append("</SB_FLZL3_QQRZBQSB_JE>")
              .append("<SB_FLZL3_QQRZBQSB_SE>").append("17").append("</SB_FLZL3_QQRZBQSB_SE>")
              .append("<SB_FLZL3_QQRZBQSB_XFSBH>").append("330602719597557").append("</SB_FLZL3_QQRZBQSB_XFSBH>")
              .append("<SB_FLZL3_QQRZBQSB_RZRQ>").append("20030422").append("</SB_FLZL3_QQRZBQSB_RZRQ>")
              .append("<SB_FLZL3_QQRZBQSB_BZ>").append("0").append("</SB_FLZL3_QQRZBQSB_BZ>")
          .append("</SB_FLZL3_QQRZBQSB_MX>").append("\r\n")
          .toString()
        );
     }
     body.append(
        new StringBuffer().append("")
        .append(" <!--小计-->")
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
        .append("</SB_FLZL3_QQRZBQSB>")
        .append("\r\n")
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
        .append("</SB_FLZL3_MXXX>")
        .append("\r\n")
        .append("         </SB_FLZL3>\r\n")
        .append("         <!--增值税纳税申报表附列资料（表四）-->\r\n")
        .append("         <SB_FLZL4>\r\n")
        .append("                 <!--表头信息-->\r\n")
        .append("                 <!--\r\n")
        .append(" 纳税人识别号\r\n")
        .append(" 纳税人名称\r\n")
        .append(" 申报所属期\r\n")
        .append(" 填表日期\r\n")
        .append(" -->\r\n")
        .append("                 <SB_FLZL4_BTXX>\r\n")
        .append("                         <SB_FLZL4_NSRSBH>310101134532408</SB_FLZL4_NSRSBH>\r\n")
        .append("                         <SB_FLZL4_NSRMC>童寺企业</SB_FLZL4_NSRMC>\r\n")
        .append("                         <SB_FLZL4_SBDKSSQ>200305</SB_FLZL4_SBDKSSQ>\r\n")
        .append("                         <SB_FLZL4_TBRQ>20030622</SB_FLZL4_TBRQ>\r\n")
        .append("                 </SB_FLZL4_BTXX>\r\n")
        .append("                <!--明细信息-->\r\n")
        .append("                <!--\r\n")
        .append(" 发票代码\r\n")
        .append(" 发票号码\r\n")
        .append(" 开票日期\r\n")
        .append(" 金额\r\n")
        .append(" 税额\r\n")
        .append(" 购方纳税人识别号\r\n")
        .append(" 作废标志（0：未作废、1：已作废）\r\n")
        .append(" 备注（用于记录是否由其它系统直接导入且未修改，0：否、1：是）\r\n")
        .append(" -->\r\n")
        .append("                 <SB_FLZL4_MXXX>\r\n")
        .toString()
     );
     // Each record's first child carries the loop index, so every generated record has distinct
     // content.
     for(int i=0;i<10000;i++){
        body.append(
         new StringBuffer().append("")
          .append("<SB_FLZL4_MXXX_MX>")
              .append("<SB_FLZL4_MXXX_FPDM>").append("XX").append(i).append("</SB_FLZL4_MXXX_FPDM>")
              .append("<SB_FLZL4_MXXX_FPHM>").append("74676476").append("</SB_FLZL4_MXXX_FPHM>")
              .append("<SB_FLZL4_MXXX_KPRQ>").append("20030510").append("</SB_FLZL4_MXXX_KPRQ>")
              .append("<SB_FLZL4_MXXX_JE>").append("200").append("</SB_FLZL4_MXXX_JE>")
              .append("<SB_FLZL4_MXXX_SE>").append("34").append("</SB_FLZL4_MXXX_SE>")
              .append("<SB_FLZL4_MXXX_XFSBH>").append("330602719597557").append("</SB_FLZL4_MXXX_XFSBH>")
              .append("<SB_FLZL4_MXXX_ZF>").append("0").append("</SB_FLZL4_MXXX_ZF>")
              .append("<SB_FLZL4_MXXX_BZ>").append("0").append("</SB_FLZL4_MXXX_BZ>")
          .append("</SB_FLZL4_MXXX_MX>").append("\r\n")
          .toString()
        );
     }
     body.append(
        new StringBuffer().append("")
        .append("<!--合计-->")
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
        .append("</DZSBB>").toString()
     );
     FileUtil.writeFile("d:/devuser/test/fb34.xml", body.toString());
   }



  /**
   * Times this class's getElementNodeList over the file written by generateTestXml, then prints
   * the elapsed milliseconds and the number of nodes found.
   */
  public static void testnode(){
     String body = FileUtil.readFile("D:\\devuser\\test/demo.xml");
     long l = System.currentTimeMillis();
     LhyXmlParser lhyXmlDom = new LhyXmlParser(body,0,false);
     XmlNode[] result =lhyXmlDom.getElementNodeList("NODE");
     System.out.println(new StringBuffer().append("total waste::").append(System.currentTimeMillis()-l).toString());
     System.out.println(new StringBuffer().append("result length::").append(result.length).toString());
  }


   /**
    * Times XmlUtil.getElementNodeList on the file written by generateTestFB34Xml so it can be
    * compared with test_old.
    */
   public static void test_new(){
     String body = FileUtil.readFile("D:\\devuser\\test/fb34.xml");
     long l = System.currentTimeMillis();
     XmlNode[] result =XmlUtil.getElementNodeList(body,"SB_FLZL4_MXXX_MX");
     System.out.println(new StringBuffer().append("new parser total waste::").append(System.currentTimeMillis()-l).toString());
     System.out.println(new StringBuffer().append("result length::").append(result.length).toString());
  }


   /**
    * Runs the same timing as test_new, using XmlUtil.getElementNodeList_old on the same file.
    */
   public static void test_old(){
     String body = FileUtil.readFile("D:\\devuser\\test/fb34.xml");
     long l = System.currentTimeMillis();
     XmlNode[] result =XmlUtil.getElementNodeList_old(body,"SB_FLZL4_MXXX_MX");
     System.out.println(new StringBuffer().append("old parser total waste::").append(System.currentTimeMillis()-l).toString());
     System.out.println(new StringBuffer().append("result length::").append(result.length).toString());
  }



  public static void main(String[] args){

    // The file must be generated first because test_new reads it from disk.
    generateTestFB34Xml();

    test_new();

  }

}
