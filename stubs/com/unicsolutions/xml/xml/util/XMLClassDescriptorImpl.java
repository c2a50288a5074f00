// Stands in for com.unicsolutions.xml.xml.util.XMLClassDescriptorImpl: hands on to Castor's XMLClassDescriptorImpl
// (held, not extended: the descriptors return this package's AccessMode, which Castor's type cannot be).
package com.unicsolutions.xml.xml.util;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.UnmarshalState;
import org.exolab.castor.xml.ValidationContext;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class XMLClassDescriptorImpl implements XMLClassDescriptor, com.unicsolutions.xml.xml.TypeValidator {
    private final org.exolab.castor.xml.util.XMLClassDescriptorImpl d = new org.exolab.castor.xml.util.XMLClassDescriptorImpl() {};

    public void setCompositorAsSequence() { d.setCompositorAsSequence(); }
    public void addFieldDescriptor(XMLFieldDescriptor desc) { d.addFieldDescriptor(desc); desc.setContainingClassDescriptor(this); }
    public XMLFieldDescriptor[] getAttributeDescriptors() { return d.getAttributeDescriptors(); }
    public XMLFieldDescriptor getContentDescriptor() { return d.getContentDescriptor(); }
    public XMLFieldDescriptor[] getElementDescriptors() { return d.getElementDescriptors(); }
    public XMLFieldDescriptor getFieldDescriptor(String name, String ns, NodeType type) { return d.getFieldDescriptor(name, ns, type); }
    public String getNameSpacePrefix() { return d.getNameSpacePrefix(); }
    public String getNameSpaceURI() { return d.getNameSpaceURI(); }
    public org.exolab.castor.xml.TypeValidator getValidator() { return this; }
    public String getXMLName() { return d.getXMLName(); }
    public boolean canAccept(String name, String ns, Object object) { return d.canAccept(name, ns, object); }
    public void checkDescriptorForCorrectOrderWithinSequence(XMLFieldDescriptor desc, UnmarshalState state, String name) throws ValidationException { d.checkDescriptorForCorrectOrderWithinSequence(desc, state, name); }
    public boolean isChoice() { return d.isChoice(); }
    public Class getJavaClass() { return d.getJavaClass(); }
    public FieldDescriptor[] getFields() { return d.getFields(); }
    public ClassDescriptor getExtends() { return d.getExtends(); }
    public FieldDescriptor getIdentity() { return d.getIdentity(); }
    public Object getProperty(String name) { return d.getProperty(name); }
    public void setProperty(String name, Object value) { d.setProperty(name, value); }
    public void addNature(String nature) { d.addNature(nature); }
    public boolean hasNature(String nature) { return d.hasNature(nature); }
    public void validate(Object object, ValidationContext context) throws ValidationException {
        if (d.getJavaClass() == null) { d.setJavaClass(getJavaClass()); d.setXMLName(getXMLName()); }
        d.validate(object, context);
    }
}
