// Stands in for com.unicsolutions.xml.xml.validators.IntegerValidator: Castor's IntegerValidator.
package com.unicsolutions.xml.xml.validators;

public class IntegerValidator extends org.exolab.castor.xml.validators.IntegerValidator {
}
