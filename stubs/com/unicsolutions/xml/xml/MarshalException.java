// Stands in for com.unicsolutions.xml.xml.MarshalException: Castor's org.exolab.castor.xml.MarshalException.
package com.unicsolutions.xml.xml;

public class MarshalException extends org.exolab.castor.xml.MarshalException {
    public MarshalException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
