/*
 * Collects the outcome of one transaction: a success flag that starts true, and errors recorded
 * both by code in a map and joined into one message text.
 */
package cn.com.lanbemex.foundation.slpt;

import java.io.Serializable;
import java.util.HashMap;

public class HandleResult implements Serializable {

    private String uniqueHandleID;//用户交易唯一的ID

    private boolean success = true;//用户交易是否成功

    private HashMap errorMap = new HashMap();//用户交易过程中发生的错误

    /**
     * Messages are appended with no separator, so "bad key" followed by "timeout" reads "bad
     * keytimeout".
     */
    private StringBuffer errorMsg = new StringBuffer("");

    public HandleResult() {
    }//end Constructor

    public String getUniqueHandleID() {
        return uniqueHandleID;
    }

    public void setUniqueHandleID(String uniqueHandleID) {
        this.uniqueHandleID = uniqueHandleID;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public HashMap getErrorMap() {
        return errorMap;
    }

    /**
     * Replacing the map leaves errorMsg untouched, so the two can then disagree.
     */
    public void setErrorMap(HashMap errorMap) {
        this.errorMap = errorMap;
    }

    /**
     * Any recorded error sets success to false and nothing here sets it back; a repeated code
     * overwrites its map entry, but both messages stay in errorMsg.
     */
    public void appendError(String code, String msg) {
        this.setSuccess(false);//如果有错误，设置交易结果为false
        this.errorMap.put(code, msg);//添加错误
        errorMsg.append(msg);
    }

    /**
     * Fixed codes: 9001 for decryption, 9002 for decompression, 9999 for unknown errors.
     */
    public void appendDecryptError(String msg) {
        this.appendError("9001", msg);//添加错误
    }

    public void appendDecompressError(String msg) {
        this.appendError("9002", msg);//添加错误
    }

    public void appendUnknownError(String msg) {
        this.appendError("9999", msg);//添加错误
    }

    public String getErrorMsg() {
        return errorMsg.toString();
    }
}
