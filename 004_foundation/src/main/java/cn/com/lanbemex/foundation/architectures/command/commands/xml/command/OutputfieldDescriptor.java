/*
 * Describes to Castor how an Outputfield maps to the XML element outputfield: name, type and lenth
 * become attributes and value becomes a required child element. The constructor registers each
 * field once with a handler that reads and writes the Outputfield property, plus a validator for
 * its text. After construction the getters only return fixed values, and namespace prefix,
 * namespace URI and identity are never assigned, so they stay null.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Class OutputfieldDescriptor.
 *
 */
public class OutputfieldDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity
     *
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field namespacePrefix
     *
     */
    private java.lang.String namespacePrefix;

    /**
     * Field namespaceURI
     *
     */
    private java.lang.String namespaceURI;

    /**
     * Field xmlName
     *
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputfieldDescriptor() {
        super();
        // This name is written when marshalling and must match the element name when
        // unmarshalling.
        xmlName = "outputfield";

        // Child elements are expected in the order they are added below; only _value is an
        // element, so the three attributes are not affected by this order.
        setCompositorAsSequence();
        // These locals are reused for every field, so each block must attach its validator to desc
        // before desc is pointed at the next field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  superDesc      = null;
        org.exolab.castor.xml.validators.StringValidator             stringValidator = null;
        org.exolab.castor.xml.FieldValidator                         fieldValidator  = null;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // The String fields are flagged immutable; _lenth, an int, is the one field left
        // unflagged.
        desc.setImmutable(true);
        // The handler, not reflection on the private field, is what moves the value between XML
        // and Outputfield.name.
        desc.setHandler(new NameFieldHandler(this));
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope

            stringValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With preserve, the attribute text is kept exactly as given, with no trimming or
            // collapsing of spaces; _type and _value use the same setting.
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (java.lang.String.class, "_type", "type", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new TypeFieldHandler(this));
        addFieldDescriptor(desc);

        //-- validation code for: _type
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope

            stringValidator = new org.exolab.castor.xml.validators.StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _lenth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (int.class, "_lenth", "lenth", org.exolab.castor.xml.NodeType.Attribute);
        // Its handler turns an unset lenth into null and null back into a cleared flag, so the
        // attribute can be absent.
        desc.setHandler(new LenthFieldHandler(this));
        addFieldDescriptor(desc);

        //-- validation code for: _lenth
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope

            // No minimum or maximum is set, so any int passes this check.
            org.exolab.castor.xml.validators.IntegerValidator integerValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            fieldValidator.setValidator(integerValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Element);
        // Registered as an element, not an attribute, so the value travels as element text.
        desc.setImmutable(true);
        desc.setHandler(new ValueFieldHandler(this));
        // Required, together with setMinOccurs(1) below, makes validation report an Outputfield
        // whose value is null, so isValid returns false for it.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _value
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // One occurrence at least; setMultivalued(false) above limits it to one as well.
        fieldValidator.setMinOccurs(1);
        { //-- local scope

            stringValidator = new org.exolab.castor.xml.validators.StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     *
     *
     * @return AccessMode
     *
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is given for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     *
     *
     * @return ClassDescriptor
     *
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     *
     *
     * @return FieldDescriptor
     *
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // No identity field is ever set, so this returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     *
     *
     * @return Class
     *
     */
    public java.lang.Class getJavaClass(
    ) {
        return cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     *
     *
     * @return String
     *
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // Never assigned, so the element carries no namespace prefix.
        return namespacePrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     *
     *
     * @return String
     *
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return namespaceURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     *
     *
     * @return TypeValidator
     *
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, running the field validators added
        // in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     *
     *
     * @return String
     *
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName()
}
