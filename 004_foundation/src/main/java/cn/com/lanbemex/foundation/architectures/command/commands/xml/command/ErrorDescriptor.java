package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Describes how an Error object maps to an element named "error": one optional "category"
 * attribute, then the required elements source, errorcode and description, in that sequence.
 */
public class ErrorDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------/
     //- Class/Member Data -/
    //--------------------/

    private java.lang.String nsURI;
    private java.lang.String nsPrefix;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorDescriptor()
    {
        super();
        // The element name used when marshalling and matched when unmarshalling; renaming it
        // changes the wire format.
        xmlName = "error";
        
        
          //-- set compositor type
          setCompositorAsSequence();
        
        //-- initialize attribute descriptors
        
        org.exolab.castor.xml.NodeType nodeType;
        // One descriptor and one validator variable are reused for every field, so each field must
        // be fully configured before the next one is started.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        
        //-- _category
        if (class$java$lang$String == null) {
            // The String class is looked up once and cached in a static field; the later null
            // checks only repeat the lookup if this one has not run.
            class$java$lang$String = class$("java.lang.String");
        }
        // Category is mapped as an XML attribute, not as a child element, so it takes no part in
        // the element sequence.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(class$java$lang$String, "_category", "category", org.exolab.castor.xml.NodeType.Attribute);
        // Immutable means the value is replaced through the handler's setter rather than changed
        // in place.
        desc.setImmutable(true);
        
        // The handler is the only route between the descriptor and Error's category getter and
        // setter.
        desc.setHandler(new ErrorCategoryHandler());
        // Fields are added in declaration order, and that order is the order the sequence
        // compositor enforces.
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _category
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // With "preserve", whitespace in the value is kept as written, neither collapsed nor
          // trimmed.
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _source
        if (class$java$lang$String == null) {
            class$java$lang$String = class$("java.lang.String");
        }
        // From here on the fields are elements, and with the sequence compositor they must appear
        // as source, errorcode, description.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(class$java$lang$String, "_source", "source", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        
        desc.setHandler(new ErrorSourceHandler());
        // A missing source element fails validation; setRequired and a minimum occurrence of 1
        // both express that rule.
        desc.setRequired(true);
        
        // Single-valued, so a repeated source element does not build a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _source
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 1 occurrence: an error without source is invalid.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _errorcode
        if (class$java$lang$String == null) {
            class$java$lang$String = class$("java.lang.String");
        }
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(class$java$lang$String, "_errorcode", "errorcode", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        
        desc.setHandler(new ErrorErrorcodeHandler());
        desc.setRequired(true);
        
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _errorcode
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The errorcode element must occur at least once.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _description
        if (class$java$lang$String == null) {
            class$java$lang$String = class$("java.lang.String");
        }
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(class$java$lang$String, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        
        desc.setHandler(new ErrorDescriptionHandler());
        desc.setRequired(true);
        
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _description
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The description element must occur at least once.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.ErrorDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Returns null, so no access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends
     * 
     * @return Returns the ClassDescriptor of the class extended
     * by this class, or null if there isn't one
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // No parent descriptor: Error is described as having no mapped superclass.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     * 
     * @return the identity FieldDescriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // No identity field is ever assigned, so this returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * @return the Class to which this ClassDescriptor belongs
     */
    public java.lang.Class getJavaClass()
    {
        // Loads the Error class lazily and caches it on first use; if the class is missing, class$
        // raises NoClassDefFoundError.
        return (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error == null) ? 
          (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error")) : class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        // Never assigned, so it is null and elements are written without a namespace prefix.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        // Never assigned, so it is null and no namespace is used.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor acts as its own validator for Error.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        // Always "error", the name set in the constructor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method class$
     * 
     * @param className
     */
    static java.lang.Class class$(java.lang.String className)
    {
        try {
            // Resolves a class by its fully qualified name.
            return java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException ex) {
            // Turns the checked exception into an Error so that the static lookups do not need
            // throws clauses.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    } //-- java.lang.Class class$(java.lang.String) 

}
