/*
 * Collects error text for one code name, along with a String success flag, appending messages into
 * a buffer created when first needed.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.util.StringUtil;

/** 版本错误扩展类
 */
public class VersionErrorExt {
    private String dmName;
    private String isSuccess;
    private StringBuffer errorContent;

    public String getDmName() {
        return dmName;
    }

    public void setDmName(String dmName) {
        this.dmName = dmName;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public StringBuffer getErrorContent() {
        return errorContent;
    }

    public void setErrorContent(StringBuffer errorContent) {
        this.errorContent = errorContent;
    }

    public void appendError(String msg) {
        // Messages that StringUtil.isNullString accepts are ignored.
        if (StringUtil.isNullString(msg)) {
			return;
		}
        // The buffer is created on the first append, so getErrorContent returns null until a
        // message is added or a buffer is set.
        if (errorContent != null) {
			errorContent.append(msg);
		} else {
            errorContent = new StringBuffer();
            errorContent.append(msg);
        }

    }

}
