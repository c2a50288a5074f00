// Stands in for com.unicsolutions.xml.mapping.ClassDescriptor: Castor's org.exolab.castor.mapping.ClassDescriptor.
package com.unicsolutions.xml.mapping;

public interface ClassDescriptor extends org.exolab.castor.mapping.ClassDescriptor {
}
