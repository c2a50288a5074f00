/*
 * TargetDescriptor tells Castor how a Target maps to a target element: the name field becomes an
 * attribute and the Tfield list becomes repeated tfield child elements. The constructor registers
 * one field descriptor per member. Each has an anonymous handler that reads and writes the Target
 * through its public methods, plus a validator. When unmarshalling, Castor gets a blank Tfield
 * from newInstance, fills it, and passes it to setValue, which appends it; when marshalling it
 * calls getValue. The remaining methods return fixed metadata: the Java class, the XML name and a
 * namespace that is never set.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class TargetDescriptor.
 */
public class TargetDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _identity
     */
    private XMLFieldDescriptor _identity;

    /**
     * Field _nsPrefix
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName
     */
    private java.lang.String _xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public TargetDescriptor() {
        super();
        // This is the element name Castor reads and writes for a Target, and the value getXMLName
        // returns.
        _xmlName = "target";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        XMLFieldHandler         handler        = null;
        FieldValidator          fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- _name
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        // Marks the String value as one Castor replaces whole rather than changing in place.
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            // Castor calls this while marshalling to read the attribute value from the Target.
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                Target target = (Target) object;
                return target.getName();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure, such as a value that is not a String or an object that is not a
                // Target, is rethrown as IllegalStateException carrying only the original message
                // text.
                try {
                    Target target = (Target) object;
                    target.setName( (java.lang.String) value);
                }
                catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returns null: the attribute is a plain String, so there is no child object to
            // create.
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return null;
            }
        };
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        
        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // The "preserve" setting keeps whitespace in the name exactly as read, with no
            // trimming or collapsing.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        //-- _tfieldList
        desc = new XMLFieldDescriptorImpl(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield.class, "_tfieldList", "tfield", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                Target target = (Target) object;
                // Returns a copied array of every entry, and Castor writes one tfield element per
                // item.
                return target.getTfield();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    Target target = (Target) object;
                    // Called once for each parsed tfield element and appends it, so the order of
                    // elements in the XML is kept in the list.
                    target.addTfield( (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) value);
                }
                catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // Castor fills this new, empty Tfield from the child element's content before
                // handing it to setValue.
                return new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        // Required together with multivalued makes tfield a repeating element that must appear at
        // least once.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _tfieldList
        fieldValidator = new FieldValidator();
        // With a minimum of 1, validating a Target with no Tfield entries fails, for example after
        // removeAllTfield.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.TargetDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public AccessMode getAccessMode()
    {
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getExtends
     */
    public ClassDescriptor getExtends()
    {
        // Target maps no superclass, so no parent descriptor is reported.
        return null;
    } //-- ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     */
    public FieldDescriptor getIdentity()
    {
        // _identity is never assigned in this class, so this returns null.
        return _identity;
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        // Ties this descriptor to Target; Castor creates a Target of this class when it unmarshals
        // a target element.
        return cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        // _nsPrefix and _nsURI are never assigned, so the target element carries no namespace.
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()
    {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     */
    public TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, so validating a Target runs the field
        // validators registered in the constructor.
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        return _xmlName;
    } //-- java.lang.String getXMLName() 

}
