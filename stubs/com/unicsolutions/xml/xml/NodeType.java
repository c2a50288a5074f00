// Stands in for com.unicsolutions.xml.xml.NodeType: the node kinds of Castor's final org.exolab.castor.xml.NodeType.
package com.unicsolutions.xml.xml;

public class NodeType {
    public static final org.exolab.castor.xml.NodeType Attribute = org.exolab.castor.xml.NodeType.Attribute;
    public static final org.exolab.castor.xml.NodeType Element = org.exolab.castor.xml.NodeType.Element;
}
