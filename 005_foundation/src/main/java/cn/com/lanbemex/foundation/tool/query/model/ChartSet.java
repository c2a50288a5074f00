/*
 * Holds the three display attributes of a chart definition taken from an XML node, and writes them
 * back as one chartSet element so a definition can be loaded and re-serialized.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.xml.XmlNode;

public class ChartSet {
    private String  title;
    private String  xName;
    private String  yName;
    public ChartSet(){}
    /**
     * Each field is copied from the attribute of the same name; toString writes them back without
     * XML encoding, so a title containing quotes or angle brackets would be written unescaped.
     */
    public ChartSet(XmlNode node){
        this.title=node.getAttribute("title");
        this.xName=node.getAttribute("xName");
        this.yName=node.getAttribute("yName");
    }
    public String toString(){
        return new StringBuffer()
    	.append("  <chartSet title=\"").append(title)
        .append("\" xName=\"").append(xName)
        .append("\" yName=\"").append(yName)
        .append("\"></chartSet>\r\n")
    	.toString();
    }
    public void setTitle(String title) {
        this.title = title;
    }    
    public void setXName(String xName) {
        this.xName = xName;
    }    
    public void setYName(String yName) {
        this.yName = yName;
    }    
    public String getTitle() {
        return title;
    }
    public String getXName(){
        return xName;
    }    
    public String getYName(){
        return yName;
    }



}
