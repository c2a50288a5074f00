// Stands in for com.unicsolutions.xml.xml.XMLFieldDescriptor: Castor's org.exolab.castor.xml.XMLFieldDescriptor.
package com.unicsolutions.xml.xml;

public interface XMLFieldDescriptor extends org.exolab.castor.xml.XMLFieldDescriptor, com.unicsolutions.xml.mapping.FieldDescriptor {
}
