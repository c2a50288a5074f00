/*
 * Carries a structured application error (category, source, error code and description) plus an
 * optional wrapped exception, and can render it as text or write it to the log. Subclasses such as
 * DAOException fix the category through the four- and five-argument constructors. The one-argument
 * constructor wraps any exception with error code 000. Each of these fields can be changed through
 * its setter after construction.
 */
package cn.com.lanbemex.foundation.exception.base;

import cn.com.lanbemex.foundation.log.LogMgr;

public class ApplicationException extends java.lang.Exception {

    private static final long serialVersionUID = 1654549104266821556L;

    /**
     * Kept apart from the standard cause: no constructor passes it to super, so getCause() stays
     * null unless initCause is called.
     */
    private Exception wrappedException;

    // 异常类别
    private String category = "";

    // 异常源
    private String source = "";

    // 异常错误代码
    private String errorCode = "";

    // 异常描述
    private String description = "";

    public ApplicationException() {
        super();
    }

    /**
     * The exception must be non-null. Its message becomes both the exception message and the
     * description, while category and source stay empty.
     */
    public ApplicationException(Exception exception) {
        super(exception.getMessage());
        this.wrappedException = exception;
        this.description = exception.getMessage();
        this.errorCode = "000";
    }

    public ApplicationException(String category, String source, String errorCode, String description, Exception exception) {
        super(description);
        this.category = category;
        this.source = source;
        this.errorCode = errorCode;
        this.description = description;
        this.wrappedException = exception;
    }

    public ApplicationException(String category, String source, String errorCode, String description) {
        super(description);
        this.category = category;
        this.source = source;
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        // Puts one labelled field on each line, with the wrapped exception's message first when
        // one is set.
        String outString = "ApplicationException::\n";
        if (wrappedException != null)
            outString += wrappedException.getMessage() + "\n";
        outString += "Category::" + category + "\n";
        outString += "Source::" + source + "\n";
        outString += "ErrorCode::" + errorCode + "\n";
        outString += "Discription::" + description + "\n";
        return outString;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getSource() {
        return source;
    }

    public Exception getWrappedException() {
        return wrappedException;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Changes only the field; getMessage() keeps the description that was given to the
     * constructor.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setWrappedException(Exception wrappedException) {
        this.wrappedException = wrappedException;
    }

    public void writeToLog() {

        // Logs under the runtime class, so a DAOException is logged under DAOException, with the
        // category as the message text.
        LogMgr.getLog(this.getClass()).error(category, wrappedException);

    }

}
