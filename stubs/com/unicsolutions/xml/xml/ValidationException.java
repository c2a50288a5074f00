// Stands in for com.unicsolutions.xml.xml.ValidationException: Castor's org.exolab.castor.xml.ValidationException.
package com.unicsolutions.xml.xml;

public class ValidationException extends org.exolab.castor.xml.ValidationException {
    public ValidationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
