/*
 * Describes one search condition on a query form: its field, label, input type, where clause,
 * optional HTML template, value type and required flag. It is built from a condition XML node and
 * can write itself back as XML. toHtml looks up the submitted value by fieldName in a request map.
 * It then renders a default input or fills the template, and wraps non-hidden conditions in a
 * label cell followed by a content cell.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.net.URLEncoder;
import java.util.HashMap;

public class Condition {
    private String  fieldName;
    private String  caption;
    private String  type;
    /**
     * whereClause, valueType and required are stored and serialized here, but toHtml does not read
     * them.
     */
    private String  whereClause;
    private String  htmlScript;
    private String  valueType;
    private boolean required;
    public Condition(){
    	
    }
    public Condition(XmlNode node){
        this.fieldName=node.getAttribute("fieldName");
        this.caption=node.getAttribute("caption");
        this.type=node.getAttribute("type");
        this.whereClause=node.getAttribute("whereClause");
        this.htmlScript=node.getAttribute("htmlScript");
        this.valueType=node.getAttribute("valueType");
        // The attribute text is converted by SysUtil.getBoolean.
        this.required=SysUtil.getBoolean(node.getAttribute("required"));
    }
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }
    public void setHtmlScript(String htmlScript) {
        this.htmlScript = htmlScript;
    }
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public String getFieldName() {
        return fieldName;
    }
    public String getCaption() {
        return caption;
    }
    public String getType() {
        return type;
    }
    public String getWhereClause() {
        return whereClause;
    }
    public String getHtmlScript() {
        return htmlScript;
    }
    public String getValueType() {
        return valueType;
    }
    public boolean isRequired() {
        return required;
    }
    /**
     * fieldName, caption and type are written as they are; whereClause, htmlScript and valueType
     * are passed through nvl and XML-encoded, and required is written as true or false.
     */
    public String toString(){
        return new StringBuffer()
    	.append("    <condition fieldName=\"").append(fieldName)
    	.append("\" caption=\"").append(caption)
    	.append("\" type=\"").append(type)
    	.append("\" whereClause=\"").append(StringUtil.toEncodedXml(StringUtil.nvl(whereClause)))
    	.append("\" required=\"").append(required)
    	.append("\" htmlScript=\"").append(StringUtil.toEncodedXml(StringUtil.nvl(htmlScript)))
    	.append("\" valueType=\"").append(StringUtil.toEncodedXml(StringUtil.nvl(valueType)))
    	.append("\"/>\r\n").toString();
    }
    public String toHtml(HashMap request){
    	// A key missing from the map gives null, which nvl normalizes before the value is escaped.
    	String value=StringUtil.nvl((String)request.get(getFieldName()));
    	String conditionObjHtml="";
    	if(StringUtil.isNullString(getHtmlScript())){     		
    		// type is compared case-insensitively and is dereferenced here and again below, so a
    		// condition without a type attribute cannot be rendered.
    		if(type.equalsIgnoreCase("hidden")){
    			conditionObjHtml=new StringBuffer()
        		.append("<input id=\"").append(getFieldName()).append("\" name=\"").append(getFieldName())
        		.append("\" type=\"hidden\" value=\"").append(StringUtil.filterForHtml(value))
        		.append("\"/>").toString();
    		} else if(type.equalsIgnoreCase("date")){
                // Date inputs are readonly text fields that open a calendar through the page's
                // fPopUpCalendarDlg function when clicked.
                conditionObjHtml=new StringBuffer()
                .append("<input id=\"").append(getFieldName()).append("\" name=\"").append(getFieldName())
                .append("\" type=\"text\" readonly onclick=\"fPopUpCalendarDlg(this)\" class=\"Search_input\"  size=\"26\" value=\"")
                .append(StringUtil.filterForHtml(value)).append("\"/>").toString();
            } else {
    			// Any other type string is copied into the input's type attribute as given.
    			conditionObjHtml=new StringBuffer()
    		    .append("<input id=\"").append(getFieldName()).append("\" name=\"").append(getFieldName())
    		    .append("\" type=\"").append(type)
    		    .append("\" class=\"Search_input\"  size=\"26\" value=\"").append(StringUtil.filterForHtml(value))
    		    .append("\"/>").toString();
    		}
    		
    		
    	} else {
    		// A template receives only the current value, HTML-escaped, JS-escaped and URL-encoded
    		// with the platform default charset; there is no row number and there are no other
    		// fields here.
    		conditionObjHtml=StringUtil.replaceStr(getHtmlScript(),"[%html%]",StringUtil.filterForHtml(value));
    		conditionObjHtml=StringUtil.replaceStr(conditionObjHtml,"[%js%]",StringUtil.filterForJS(value));
    		conditionObjHtml=StringUtil.replaceStr(conditionObjHtml,"[%url%]",URLEncoder.encode(value));
    	}
    	// The hidden check uses type even when a template was used, and hidden markup is returned
    	// without cells so it adds no visible columns to the search row.
    	if(type.equalsIgnoreCase("hidden")){
    		return conditionObjHtml;
    	} else {
    		StringBuffer sb = new StringBuffer("");
    		sb.append("<td class=\"Search_item\">");
    		// The caption is followed by a full-width colon.
    		sb.append(new StringBuffer().append(getCaption()).append("：").toString());
    		sb.append("</td>");
    		sb.append("<td class=\"Search_content\">");
    		sb.append(conditionObjHtml);
    		sb.append("</td>");
    		return sb.toString();
    	}    	
    }
}
