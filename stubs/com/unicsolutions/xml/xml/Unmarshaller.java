// Stands in for com.unicsolutions.xml.xml.Unmarshaller: hands on to Castor's org.exolab.castor.xml.Unmarshaller.
package com.unicsolutions.xml.xml;

import java.io.Reader;

public class Unmarshaller {
    public static Object unmarshal(Class c, Reader reader) throws MarshalException, ValidationException {
        try {
            return org.exolab.castor.xml.Unmarshaller.unmarshal(c, reader);
        } catch (org.exolab.castor.xml.ValidationException e) {
            throw new ValidationException(e);
        } catch (org.exolab.castor.xml.MarshalException e) {
            throw new MarshalException(e);
        }
    }
}
