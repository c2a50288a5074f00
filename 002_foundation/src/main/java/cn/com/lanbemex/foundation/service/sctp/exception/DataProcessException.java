/*
 * Checked exception that keeps a caller-supplied message in its own field, apart from the wrapped
 * cause.
 */
package cn.com.lanbemex.foundation.service.sctp.exception;

public class DataProcessException extends Exception {
    private static final long serialVersionUID = 5096860716590869023L;
    private String messageException;

    public DataProcessException(String message, Exception innerException) {
        // Only the cause goes to the superclass, so getMessage() returns the cause's toString();
        // the message is read through getMessageException().
        super(innerException);
        this.messageException = message;
    }

    public String getMessageException() {
        return messageException;
    }

    public void setMessageException(String messageException) {
        this.messageException = messageException;
    }
}
