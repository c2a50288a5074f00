// Stands in for com.unicsolutions.xml.xml.util.XMLFieldDescriptorImpl: Castor's XMLFieldDescriptorImpl.
package com.unicsolutions.xml.xml.util;

public class XMLFieldDescriptorImpl extends org.exolab.castor.xml.util.XMLFieldDescriptorImpl implements com.unicsolutions.xml.xml.XMLFieldDescriptor {
    public XMLFieldDescriptorImpl(Class fieldType, String fieldName, String xmlName, org.exolab.castor.xml.NodeType nodeType) {
        super(fieldType, fieldName, xmlName, nodeType);
    }
}
