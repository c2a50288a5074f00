package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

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
 * Class OutputrowDescriptor.
 */
public class OutputrowDescriptor extends XMLClassDescriptorImpl  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field namespacePrefix
     */
    private java.lang.String namespacePrefix;

    /**
     * Field namespaceURI
     */
    private java.lang.String namespaceURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public OutputrowDescriptor() {
        super();
        // The element name used for marshaling and unmarshaling; changing it breaks documents that
        // use outputrow.
        xmlName = "outputrow";
        // Child elements are described as a sequence, so their order matters during validation.
        setCompositorAsSequence();

        //-- _name
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        // The name attribute is marked immutable in its descriptor.
        desc.setImmutable(true);
        desc.setHandler(new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                Outputrow target = (Outputrow) object;
                return target.getName();
            }

            // Any failure in the cast or setter is rethrown as IllegalStateException carrying only
            // the message text, so the original stack trace is lost.
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    Outputrow target = (Outputrow) object;
                    target.setName((java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Returning null tells the framework that it need not create an instance for a plain
            // string attribute.
            public Object newInstance(final Object parent) {
                return null;
            }
        });
        addFieldDescriptor(desc);

        //-- validation code for: _name
        FieldValidator fieldValidator = new FieldValidator();
        StringValidator typeValidator = new StringValidator();
        // Whitespace in the name attribute is kept exactly as written, with no trimming or
        // collapsing.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

        //-- _outputfieldList
        XMLFieldDescriptorImpl listDesc = new XMLFieldDescriptorImpl(Outputfield.class, "_outputfieldList", "outputfield", NodeType.Element);
        listDesc.setHandler(new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                Outputrow target = (Outputrow) object;
                return target.getOutputfield();
            }

            // Each unmarshaled outputfield element is appended one at a time, so document order
            // becomes list order.
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    Outputrow target = (Outputrow) object;
                    target.addOutputfield((Outputfield) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // A fresh Outputfield is created for each outputfield element before its content is
            // filled in.
            public Object newInstance(final Object parent) {
                return new Outputfield();
            }
        });
        // Multivalued makes the framework call setValue once per element rather than once per
        // list.
        listDesc.setMultivalued(true);
        addFieldDescriptor(listDesc);

        //-- validation code for: _outputfieldList
        FieldValidator listValidator = new FieldValidator();
        // Zero outputfield children is allowed, so an empty outputrow validates.
        listValidator.setMinOccurs(0);
        listDesc.setValidator(listValidator);
    }

    //----------------------------------/
    //- Methods Required by Descriptor  -/
    //----------------------------------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public AccessMode getAccessMode(
    ) {
        // Null means the framework's default access mode applies.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity descriptor
     */
    public FieldDescriptor getIdentity(
    ) {
        // No identity field is ever assigned, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputrow.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return namespacePrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return namespaceURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator through the base class.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
