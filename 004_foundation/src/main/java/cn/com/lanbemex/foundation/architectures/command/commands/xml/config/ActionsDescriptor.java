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
 * Class ActionsDescriptor.
 */
public class ActionsDescriptor extends XMLClassDescriptorImpl  {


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

    public ActionsDescriptor() {
        super();
        // The element name used for XML; existing documents depend on it being actions.
        xmlName = "actions";
        setCompositorAsSequence();

        //-- _mappingActionList
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(MappingAction.class, "_mappingActionList", "mappingAction", NodeType.Element);
        desc.setHandler(new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                Actions target = (Actions) object;
                // Returns a copy of the list, so the framework reads a snapshot.
                return target.getMappingAction();
            }

            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    Actions target = (Actions) object;
                    // Each mappingAction element is appended, so document order is kept.
                    target.addMappingAction((MappingAction) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new MappingAction();
            }
        });
        // Required plus minOccurs 1 means an actions element with no mappingAction children fails
        // validation.
        desc.setRequired(true);
        // Multivalued makes setValue run once for each child element.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _mappingActionList
        FieldValidator fieldValidator = new FieldValidator();
        // At least one mappingAction must be present, for example two passes and zero fails.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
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
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions.class;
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
        // The descriptor serves as its own type validator.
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
