// Stands in for com.unicsolutions.xml.xml.Marshaller: hands on to Castor's org.exolab.castor.xml.Marshaller
// (text output through the JDK's SAX transformer: Castor's own serializers need Xerces).
package com.unicsolutions.xml.xml;

import java.io.Writer;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;

public class Marshaller {
    public static void marshal(Object object, Writer out) throws MarshalException, ValidationException {
        TransformerHandler handler;
        try {
            handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        } catch (Exception e) {
            throw new MarshalException(e);
        }
        handler.setResult(new StreamResult(out));
        marshal(object, handler);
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
