/*
 * Holds a query's database name, page line count and SQL text, read from an XML node's attributes
 * and body. toString writes them back as a dataSet element. The SQL is un-encoded on read and
 * encoded again on output. pageLines is kept as the raw attribute string and is not parsed.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

public class DataSet{
  private String database;
  private String pageLines;
  private String sql;

  public DataSet(){
  }

  public DataSet(XmlNode dataSetNode) {
    this.database = dataSetNode.getAttribute("database");
    this.pageLines = dataSetNode.getAttribute("pageLines");
    this.sql = StringUtil.toUnEncodedXml(dataSetNode.getValueStr());
  }


  public void setDatabase(String database) {
    this.database = database;
  }

  /**
   * SetPageLines
   *
   * @param pageLines String
   */
  public void setPageLines(String pageLines) {
    this.pageLines = pageLines;
  }

  public void setSql(String sql){
    this.sql = sql;
  }

  public String getDatabase() {
    return database;
  }

  public String getPageLines() {
    return pageLines;
  }

  public String getSql() {
    return sql;
  }


  /**
   * toString
   *
   * @return String
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("");
    sb.append("  <dataSet database=\"" + this.database + "\" pageLines=\"" + this.pageLines + "\" >\r\n");
    sb.append("  " + StringUtil.toEncodedXml(this.sql));
    sb.append("  </dataSet>\r\n");
    return sb.toString();
  }


}
