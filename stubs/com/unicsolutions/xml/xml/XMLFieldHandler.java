// Stands in for com.unicsolutions.xml.xml.XMLFieldHandler: Castor's org.exolab.castor.xml.XMLFieldHandler.
package com.unicsolutions.xml.xml;

public class XMLFieldHandler extends org.exolab.castor.xml.XMLFieldHandler {
}
