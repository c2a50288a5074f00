/*
 * Holds one XML element as a serializable value: a sequence number, a node string, a text value,
 * an attached object of any type and an attribute map. Callers fill it through setters; clone and
 * toString read every field.
 */
package cn.com.lanbemex.foundation.xml;

import java.io.Serializable;
import java.util.HashMap;

public class XmlNode implements Serializable {
    
    private HashMap attributeMap;
    private String valueStr;
    private String nodeStr;
    private Object valueObject;
    private int sequence;

    public HashMap getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(HashMap attributeMap) {
        this.attributeMap = attributeMap;
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String v) {
        valueStr = v;
    }

    public String getNodeStr() {
        return nodeStr;
    }

    public void setNodeStr(String str) {
        nodeStr = str;
    }

    public Object getValueObject() {
        return valueObject;
    }

    public void setValueObject(Object o) {
        valueObject = o;
    }

    /**
     * Looks the key up in the attribute map and casts the result to String, so the map must be set
     * first; an absent key returns null.
     */
    public String getAttribute(String key) {
        return (String)(attributeMap.get(key));
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Needs a non-null attribute map. The new node gets its own map holding the same keys and
     * values, so adding or removing entries on one node leaves the other unchanged, while the
     * value object stays shared.
     */
    public Object clone() {
        XmlNode node = new XmlNode();
        node.setNodeStr(getNodeStr());
        node.setAttributeMap((HashMap)getAttributeMap().clone());
        node.setValueStr(getValueStr());
        node.setSequence(getSequence());
        node.setValueObject(getValueObject());
        return node;
    }

    /**
     * Null fields print as "null", and the text ends with a CRLF, e.g. sequence 2 gives
     * "XmlNode[sequence:2,nodeStr:…]" followed by a line break.
     */
    public String toString() {
        return new StringBuffer().append("XmlNode").append("[")
                       .append("sequence").append(":")
                       .append(sequence).append(",")
                       .append("nodeStr").append(":")
                       .append(nodeStr).append(",")
                       .append("valueStr").append(":")
                       .append(valueStr).append(",")
                       .append("valueObject").append(":")
                       .append(valueObject).append(",")
                       .append("attributeMap").append(":")
                       .append(attributeMap).append("]")
                       .append("\r\n").toString();
    }
}
