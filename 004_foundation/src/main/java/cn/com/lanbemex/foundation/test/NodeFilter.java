/*
 * An XML node filter that prints a marker line on entry and returns an empty string whatever
 * attribute_1 of the node holds; modelname and mark are not read.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.xml.IXmlNodeFilter;
import cn.com.lanbemex.foundation.xml.XmlNode;

public class NodeFilter
    implements IXmlNodeFilter {
  public NodeFilter() {
  }
  public String doFilter(String modelname,XmlNode node,int mark){
    System.out.println("\r\n进入NODEFILTER...");
    String fldm="";
    if(StringUtil.isNullString(node.getAttribute("attribute_1"))){
        fldm="";
    }
    else{
      fldm = "";
    }
    return fldm;

  }
}
