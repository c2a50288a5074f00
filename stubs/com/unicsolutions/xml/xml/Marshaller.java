// Stands in for com.unicsolutions.xml.xml.Marshaller: hands on to Castor's org.exolab.castor.xml.Marshaller.
package com.unicsolutions.xml.xml;

import java.io.Writer;

import org.xml.sax.ContentHandler;

public class Marshaller {
    public static void marshal(Object object, Writer out) throws MarshalException, ValidationException {
        try {
            org.exolab.castor.xml.Marshaller.marshal(object, out);
        } catch (org.exolab.castor.xml.ValidationException e) {
            throw new ValidationException(e);
        } catch (org.exolab.castor.xml.MarshalException e) {
            throw new MarshalException(e);
        }
    }

    public static void marshal(Object object, ContentHandler handler) throws MarshalException, ValidationException {
        try {
            org.exolab.castor.xml.Marshaller.marshal(object, handler);
        } catch (org.exolab.castor.xml.ValidationException e) {
            throw new ValidationException(e);
        } catch (org.exolab.castor.xml.MarshalException e) {
            throw new MarshalException(e);
        }
    }
}
