// Stands in for com.unicsolutions.xml.xml.TypeValidator: Castor's org.exolab.castor.xml.TypeValidator.
package com.unicsolutions.xml.xml;

public interface TypeValidator extends org.exolab.castor.xml.TypeValidator {
}
