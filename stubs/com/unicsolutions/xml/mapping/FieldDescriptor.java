// Stands in for com.unicsolutions.xml.mapping.FieldDescriptor: Castor's org.exolab.castor.mapping.FieldDescriptor.
package com.unicsolutions.xml.mapping;

public interface FieldDescriptor extends org.exolab.castor.mapping.FieldDescriptor {
}
