/*
 * JSP tag that writes a script element for src, adding the file's registered version as a v
 * parameter so that a new version produces a new URL. The file is looked up in VersionManager by
 * the part of src after the last slash. When no version is registered, src is written unchanged.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/** 自定义标签，解析JS路径，返回含有版本号js路径
 *js 资源标签
 */
public class JsResourceTag extends TagSupport {
    private static final String JS = "<script type=\"text/javascript\" src=\":url\" ></script>";
    protected String src = null;

    /**
     * @return the src
     */
    public String getSrc() {
        return src;
    }

    /**
     * @param src the src to set
     */
    public void setSrc(String src) {
        if (src == null) {
			throw new IllegalArgumentException("src attribute cannot be null");
		}
        this.src = src;
    }

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        try {
            out.write(parseSrc());
        } catch (IOException e) {
            throw new JspException("自定义标签解析失败");
        }
        return EVAL_BODY_INCLUDE;
    }

    /**
     * 解析src，返回带版本号的script标签
     * @return
     */
    private String parseSrc() {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String value = null;
        String jsurl = JS; // "<script type=\"text/javascript\" src=\":url\" ></script>";
        int xgIndex = src.lastIndexOf("/");
        String fileName;
        // For example, "js/app/a.js" gives "a.js"; a src with no slash is used whole.
        if (xgIndex == -1) {
			fileName = src;
		} else {
			fileName = src.substring(xgIndex + 1, src.length());
		}

        Version version = VersionManager.getInstance().getVersion(fileName);
        if (version != null) {
            // Every type except VERSION_TYPE_JT counts as dynamic.
            boolean isDynamic = (version.getType() == PageCacheConstants.VERSION_TYPE_JT) ? false
                    : true;
            if (src.indexOf("?") == -1) { // 没有包含参数
                // For example, src "js/a.js" with version 5 and a non-JT type gives
                // "cacheble/js/a.js?v=5"; with type JT it stays "js/a.js?v=5".
                value = src + "?v=" + version.getVersion();
                // 判断是否是静态资源，如果是静态资源servlet无法控制，需要加一个标识；实现动态资源缓存
                if (isDynamic) {
					value = "cacheble/" + value;
				}
                jsurl = jsurl.replaceAll(":url", value);
            } else {
                // When a query string is already present, the version is appended with &, so
                // "a.js?x=1" becomes "a.js?x=1&v=5".
                value = src + "&v=" + version.getVersion();
                if (isDynamic) {
					value = "cacheble/" + value;
				}
                jsurl = jsurl.replaceAll(":url", value);
            }
        } else {
            jsurl = jsurl.replaceAll(":url", src);
        }
        return jsurl;
    }

}
