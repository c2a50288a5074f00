/*
 * TargetsDescriptor tells Castor how a Targets maps to a targets root element whose only children
 * are repeated target elements. The constructor registers a single field descriptor with an
 * anonymous handler. When unmarshalling, Castor gets a blank Target from newInstance, fills it
 * through TargetDescriptor, and passes it to setValue, which appends it. When marshalling, it
 * reads every entry through getValue. The remaining methods return fixed metadata for the targets
 * element, with no namespace.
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

/**
 * Class TargetsDescriptor.
 */
public class TargetsDescriptor extends XMLClassDescriptorImpl {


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

    public TargetsDescriptor() {
        super();
        // This is the element name Castor reads and writes for the root Targets object, and the
        // value getXMLName returns.
        _xmlName = "targets";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        XMLFieldHandler         handler        = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _targetList
        desc = new XMLFieldDescriptorImpl(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target.class, "_targetList", "target", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                Targets targets = (Targets) object;
                // Returns a copied array of every entry, and Castor writes one target element per
                // item.
                return targets.getTarget();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure, such as a value that is not a Target, is rethrown as
                // IllegalStateException carrying only the original message text.
                try {
                    Targets targets = (Targets) object;
                    targets.addTarget( (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) value);
                }
                catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // Castor fills this empty Target from a target element before calling setValue,
                // which appends it.
                return new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target();
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        // Required together with multivalued makes target a repeating element that must appear at
        // least once.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _targetList
        fieldValidator = new FieldValidator();
        // With a minimum of 1, validating a Targets with no entries fails, for example after
        // removeAllTarget.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.TargetsDescriptor()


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
        // Targets maps no superclass, so no parent descriptor is reported.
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
        // Ties this descriptor to Targets; Castor creates a Targets of this class when it
        // unmarshals the root element.
        return cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        // _nsPrefix and _nsURI are never assigned, so the targets element carries no namespace.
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
        // The descriptor serves as its own type validator, so validation applies the target
        // minimum registered in the constructor.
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
