/*
 * Checked exception carrying an error message, and optionally the exception that caused it, both
 * handed straight to Exception's constructors.
 */
package cn.com.lanbemex.foundation.service.sctp.exception;

public class SctpCommuniteException extends Exception {
    private static final long serialVersionUID = -3419341784823448739L;

    public SctpCommuniteException(String errorMessage) {
        super(errorMessage);
    }

    public SctpCommuniteException(String errorMessage, Exception exp) {
        super(errorMessage, exp);
    }
}
