/*
 * A JSP body tag wraps its body in a webfaster:script element, translates it with
 * WebfasterScriptParser and writes the result to the enclosing writer. For type "validation" the
 * element also carries the root, config-file and fail-style attributes, each passed through
 * StringUtil.nvl.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Title: WEBFASTER前端标签
 * Description:
 * 在前端上使用 validation 等标签
 */

public class WebfasterJspTag extends BodyTagSupport {
	/**
	 * 验证类标签根路径
	 */
	private String validationRoot;
	/**
	 * 验证类标签配置文件
	 */
	private String validationConfigFile;
	/**
	 * 验证类标签验证失败样式
	 */
	private String validationFailCssStyle;
	/**
	 * 标签类型
	 */
	private String type;

	/**
	 * 将标签体包装为webfaster:script并翻译后输出
	 */
	public int doAfterBody() throws JspTagException{
		BodyContent bodyContent = this.getBodyContent();
		// The translated text goes to the enclosing writer, so the raw body buffered in
		// bodyContent is not itself written out.
		JspWriter writer = bodyContent.getEnclosingWriter();
		String conentString=bodyContent.getString();
		String htmlModString="";
		if("validation".equals(type)){
			// Attribute values are inserted into the markup as they are, with no escaping.
			htmlModString="<webfaster:script type=\""+type+"\" validationRoot=\""+StringUtil.nvl(this.validationRoot)+"\" validationConfigFile=\""+StringUtil.nvl(this.validationConfigFile)+"\" validationFailCssStyle=\""+StringUtil.nvl(this.validationFailCssStyle)+"\">"+conentString+"</webfaster:script>";
		}else{
			htmlModString="<webfaster:script type=\""+type+"\">"+conentString+"</webfaster:script>";
		}
		htmlModString=WebfasterScriptParser.translateWebfasterScript(htmlModString);

		try {
			writer.print(htmlModString);
		} catch (IOException e) {
			e.printStackTrace();
			// The write failure is rethrown as a JspTagException that keeps only the message.
			throw new JspTagException("webfasterTagException:"+e.getMessage());
		}
		return EVAL_PAGE;
	}
	public String getType() {
		return type;
	}
	public String getValidationConfigFile() {
		return validationConfigFile;
	}
	public String getValidationFailCssStyle() {
		return validationFailCssStyle;
	}
	public String getValidationRoot() {
		return validationRoot;
	}

	public void setType(String type) {
		this.type = type;
	}
	public void setValidationConfigFile(String validationConfigFile) {
		this.validationConfigFile = validationConfigFile;
	}
	public void setValidationFailCssStyle(String validationFailCssStyle) {
		this.validationFailCssStyle = validationFailCssStyle;
	}
	public void setValidationRoot(String validationRoot) {
		this.validationRoot = validationRoot;
	}
}
