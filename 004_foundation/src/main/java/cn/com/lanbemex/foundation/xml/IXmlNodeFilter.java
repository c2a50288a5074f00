/*
 * Single-method callback contract that takes a string, an XmlNode and a row index and returns a
 * string.
 */
package cn.com.lanbemex.foundation.xml;

/**
 * 功能描述：
 * 在生成和解析的时候过滤指定的节点
 */

public interface IXmlNodeFilter {
  public String doFilter(String s,XmlNode node,int rowIndex);
}
