// Stands in for com.unicsolutions.xml.xml.validators.StringValidator: Castor's StringValidator.
package com.unicsolutions.xml.xml.validators;

public class StringValidator extends org.exolab.castor.xml.validators.StringValidator {
}
