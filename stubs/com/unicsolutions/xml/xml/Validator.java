// Stands in for com.unicsolutions.xml.xml.Validator: hands on to Castor's org.exolab.castor.xml.Validator.
package com.unicsolutions.xml.xml;

public class Validator {
    public void validate(Object object) throws ValidationException {
        try {
            new org.exolab.castor.xml.Validator().validate(object);
        } catch (org.exolab.castor.xml.ValidationException e) {
            throw new ValidationException(e);
        }
    }
}
