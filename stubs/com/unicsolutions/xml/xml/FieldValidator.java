// Stands in for com.unicsolutions.xml.xml.FieldValidator: Castor's org.exolab.castor.xml.FieldValidator.
package com.unicsolutions.xml.xml;

public class FieldValidator extends org.exolab.castor.xml.FieldValidator {
}
