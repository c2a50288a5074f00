package cn.com.lanbemex.foundation.exception.base;

import cn.com.lanbemex.foundation.log.LogMgr;

/**
 * <b>说明2--详细的异常统一的处理异常</b>
 * <p>
 * 
 * @注意事项: <b>注意:</b><br>
 * 
 *        <pre>
 * 统一异常处理带有四个属性
 * (1)category:exception分类
 * (2)source:exception发生的源文件名通常是类的名字.
 * (3)Error code:exception的错误编码主要用于参照用(统一维护)
 * (4)Description:异常的具体信息
 * 用法：
 *    try{
 *    }catch(ApplicationException e){
 *        throw new DAOException(getClass().getName(),DAOException.CONST_ERROR_CODE_DB_CONNECT,"dao处理时发生了错误！",e);
 *    }
 * </pre>
 */
public class ApplicationException extends Exception {
    /**
     * The wrapped exception is kept in this field and is never handed to super as the cause, so
     * getCause() stays null unless a caller sets it. Use getWrappedException() to reach it.
     */
    private Exception wrappedException;

    /**
     * These fields start as empty strings, so toString() prints blanks instead of "null" when a
     * constructor leaves them unset. The setters can still store null.
     */
    private String category = "";

    private String source = "";

    private String errorCode = "";

    private String description = "";

    /**
     * 构造一个没有任何内容的ApplicationException新实例
     */
    public ApplicationException() {
        super();
    }

    /**
     * 使用指定的异常，构造一个ApplicationException新实例
     * 
     * @param e 指定的异常
     */
    public ApplicationException(Exception e) {
        // e must not be null, because getMessage() is called on it first. Its message becomes both
        // the exception message and the description, and the error code is fixed to "000".
        // Category and source stay empty.
        super(e.getMessage());
        this.wrappedException = e;
        this.description = e.getMessage();
        this.errorCode = "000"; // 未定义异常编码
    }

    /**
     * 使用指定的异常,Category类型,source来源,错误编码和描述，构造一个ApplicationException新实例
     * 
     * @param category exception分类
     * @param source exception源文件
     * @param errorCode 错误编码
     * @param description 描述信息
     * @param e 指定的exception
     */
    public ApplicationException(String category, String source,
            String errorCode, String description, Exception e) {
        // getMessage() returns the description given here. A later setDescription changes
        // getDescription() and toString(), but not getMessage().
        super(description);

        this.category = category;
        this.source = source;
        this.errorCode = errorCode;
        this.description = description;
        this.wrappedException = e;

    }

    /**
     * 使用指定的Category类型,源,错误编码和描述，构造一个ApplicationException新实例
     * 
     * @param category exception分类
     * @param source exception源文件
     * @param errorCode 错误编码
     * @param description 描述信息
     */
    public ApplicationException(String category, String source,
            String errorCode, String description) {
        super(description);

        this.category = category;
        this.source = source;
        this.errorCode = errorCode;
        this.description = description;

    }

    /**
     * 返回一个字符串描述形式的对象
     * 
     * @return 对象的字符串描述形式
     */
    public String toString() {
        String outString;
        outString = "ApplicationException::" + "\n";
        // Only the wrapped message is added here, not its stack trace. The line is left out when
        // nothing is wrapped.
        if (wrappedException != null)
            outString += wrappedException.getMessage() + "\n";
        outString += "Category::" + category + "\n";
        outString += "Source::" + source + "\n";
        outString += "ErrorCode::" + errorCode + "\n";
        outString += "Discription::" + description + "\n";
        return outString;
    }

    /**
     * 返回 Category值
     * 
     * @return String Category值
     */
    public String getCategory() {
        return category;
    }

    /**
     * 返回 Description值
     * 
     * @return String Description值
     */
    public String getDescription() {
        return description;
    }

    /**
     * 返回ErrorCode值
     * 
     * @return String ErrorCode值
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 返回Source值
     * 
     * @return String Source值
     */
    public String getSource() {
        return source;
    }

    /**
     * 返回WrappedException的值
     * 
     * @return WrappedException的值
     */
    public Exception getWrappedException() {
        return wrappedException;
    }

    /**
     * 设置 Category值
     * 
     * @param newCategory 新的Category值
     */
    public void setCategory(String newCategory) {
        category = newCategory;
    }

    /**
     * 设置 Description值
     * 
     * @param newDescription 新的Description值
     */
    public void setDescription(String newDescription) {
        description = newDescription;
    }

    /**
     * 设置 ErrorCode值
     * 
     * @param newErrorCode 新的ErrorCode值
     */
    public void setErrorCode(String newErrorCode) {
        errorCode = newErrorCode;
    }

    /**
     * 设置 Source值
     * 
     * @param newSource 新的Source值
     */
    public void setSource(String newSource) {
        source = newSource;
    }

    /**
     * 设置WrappedException值
     * 
     * @param newWrappedException 新的WrappedException值
     */
    public void setWrappedException(Exception newWrappedException) {
        wrappedException = newWrappedException;
    }

    /**
     * 输出异常日志
     * 
     */
    public void writeToLog() {
        // The category goes in as the log message and the wrapped exception is passed as it is,
        // which is null for the constructors without one. The error code, source and description
        // are not part of this call.
        LogMgr.getLog(getClass()).error(category, this.wrappedException);
    }
}
