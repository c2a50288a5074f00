/*
 * Describes one output column of a query table: its source field, caption, optional calculation
 * script, optional HTML template, CSS class, number format and whether it is totalled. It is built
 * from a column XML node and can write itself back as XML. For each data row, toHtml may first
 * replace the field value by evaluating the script with every row field bound as a variable. It
 * then formats doubles, escapes the value or fills the HTML template, and finally wraps the result
 * in a table cell.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.dao.DataRow;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.net.URLEncoder;
import java.text.DecimalFormat;

public class Column {
	private String fieldName;
	private String caption;
	private String calculateScript;
	private String htmlScript;
	private String classStyle;
	private boolean enableSum;
	private String dataType;
	public Column() {
	}
	public Column(XmlNode node) {
		this.fieldName = node.getAttribute("fieldName");
		this.caption = node.getAttribute("caption");
		this.calculateScript = node.getAttribute("calculateScript");
		this.htmlScript = node.getAttribute("htmlScript");
		this.classStyle = node.getAttribute("class");
		// The attribute text is turned into a flag by SysUtil.getBoolean; ColumnSet reads this
		// flag to decide which columns are totalled.
		this.enableSum = SysUtil.getBoolean(node
				.getAttribute("enableSum"));
		this.dataType = node.getAttribute("dataType");
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setCalculateScript(String calculateScript) {
		this.calculateScript = calculateScript;
	}
	public void setHtmlScript(String htmlScript) {
		this.htmlScript = htmlScript;
	}
	public void setClassStyle(String classStyle) {
		this.classStyle = classStyle;
	}
	public void setEnableSum(boolean enableSum) {
		this.enableSum = enableSum;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getFieldName() {
		return fieldName;
	}
	public String getCaption() {
		return caption;
	}
	public String getCalculateScript() {
		return calculateScript;
	}
	public String getHtmlScript() {
		return htmlScript;
	}
	public String getClassStyle() {
		return classStyle;
	}
	public boolean isEnableSum() {
		return enableSum;
	}
	public String getDataType() {
		return dataType;
	}
	/**
	 * fieldName and caption are appended as they are, while the script, class and dataType values
	 * pass through nvl and XML encoding so they survive as attribute text.
	 */
	public String toString() {
		return new StringBuffer()
				.append("    <column fieldName=\"").append(
						fieldName).append("\" caption=\"").append(caption)
				.append("\" calculateScript=\"")
				.append(
						StringUtil
								.toEncodedXml(StringUtil
										.nvl(calculateScript))).append(
						"\" htmlScript=\"").append(
						StringUtil.toEncodedXml(StringUtil
								.nvl(htmlScript))).append("\" class=\"")
				.append(
						StringUtil.toEncodedXml(StringUtil
								.nvl(classStyle)))
				.append("\" dataType=\"").append(
						StringUtil.toEncodedXml(StringUtil
								.nvl(dataType)))
				.append("\" enableSum=\"").append(
						StringUtil.toEncodedXml(String
								.valueOf(enableSum))).append(
						"\" />\r\n").toString();
	}
	public String toHtml(String val, int rowNum, DataRow dataRow) {
		String value=val;
		String script = getCalculateScript();
		// [%rowNum%] is replaced before the emptiness test; ColumnSet passes row numbers counting
		// from 1.
		script = StringUtil.replaceStr(script, "[%rowNum%]",
				String.valueOf(rowNum));
		if (!StringUtil.isNullString(script)) {
			JavaSourceEval eval = new JavaSourceEval();
			try {
				// Each field of the row is bound under its lowercase column name, so scripts refer
				// to fields in lowercase. Any exception while binding or evaluating makes the
				// method return an empty string with no td wrapper.
				for (int i = 0; i < dataRow.getDataList().size(); i++) {
					String tmpName = dataRow.getColumnMetaData(i).getName()
							.toLowerCase();
					String tmpValue = dataRow.getFieldValueByIndex(i);
					eval.set(tmpName, tmpValue);
				}
				Object obj = eval.eval(script);
				value = String.valueOf(obj);
			} catch (Exception ex) {
				return "";
			}
		}
		value = StringUtil.nvl(value).trim(); //去掉首尾的空格
		// A non-empty "double" value is parsed and formatted with grouping and two decimals, e.g.
		// "1234.5" becomes "1,234.50"; text that does not parse throws NumberFormatException out
		// of this method.
		if("double".equalsIgnoreCase(dataType)){
			if(!StringUtil.isNullString(value)){
				DecimalFormat df = new DecimalFormat("###,##0.00");
                value=df.format(Double.parseDouble(value));
            }	
		}
		String valueObjHtml="";
		// Without a template the value is only HTML-escaped.
		if (StringUtil.isNullString(getHtmlScript())) {

			valueObjHtml = StringUtil.filterForHtml(value);
		} else {

			// Template placeholders are filled in order: the row number, then the current value
			// HTML-escaped, JS-escaped and URL-encoded with the platform default charset.
			valueObjHtml = StringUtil.replaceStr(getHtmlScript(), "[%rowNum%]",
					String.valueOf(rowNum));
			valueObjHtml = StringUtil.replaceStr(valueObjHtml, "[%html%]",
					StringUtil.filterForHtml(value));

			valueObjHtml = StringUtil.replaceStr(valueObjHtml, "[%js%]",
					StringUtil.filterForJS(value));

			valueObjHtml = StringUtil.replaceStr(valueObjHtml, "[%url%]",
					URLEncoder.encode(value));

			// Every row field can also be referenced by its lowercase name as [%html.name%],
			// [%js.name%] or [%url.name%], so a template can combine several columns of the same
			// row.
			for (int i = 0; i < dataRow.getDataList().size(); i++) {
				String tmpName = dataRow.getColumnMetaData(i).getName()
						.toLowerCase();
				String tmpValue = dataRow.getFieldValueByIndex(i);
				valueObjHtml = StringUtil.replaceStr(valueObjHtml,
						new StringBuffer().append("[%html.")
								.append(tmpName).append("%]").toString(),
						StringUtil.filterForHtml(tmpValue));

				valueObjHtml = StringUtil.replaceStr(valueObjHtml,
						new StringBuffer().append("[%js.").append(tmpName)
								.append("%]").toString(), StringUtil
								.filterForJS(tmpValue));
				valueObjHtml = StringUtil.replaceStr(valueObjHtml,
						new StringBuffer().append("[%url.").append(tmpName)
								.append("%]").toString(), URLEncoder
								.encode(tmpValue));
			}
		}
		// A cell without a class gets nowrap; a cell with a class carries only that class
		// attribute.
		if (StringUtil.isNullString(classStyle)) {
			return new StringBuffer().append("<td nowrap >").append(
					valueObjHtml).append("</td>").toString();
		} else {
			return new StringBuffer().append("<td class=\"").append(
					classStyle).append("\" >").append(valueObjHtml).append(
					"</td>").toString();
		}

	}
}
