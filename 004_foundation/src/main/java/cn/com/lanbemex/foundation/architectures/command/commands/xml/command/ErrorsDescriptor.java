package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Maps Errors to an element named "errors" that contains a sequence of zero or more "error"
 * children.
 */
public class ErrorsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------/
     //- Class/Member Data -/
    //--------------------/

    private java.lang.String nsURI;
    private java.lang.String nsPrefix;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error;
    static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Errors;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorsDescriptor()
    {
        super();
        // This name must match the root element for marshal and unmarshal to pair up.
        xmlName = "errors";
        
        
          //-- set compositor type
          setCompositorAsSequence();
        
        //-- initialize attribute descriptors
        
        org.exolab.castor.xml.NodeType nodeType;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        
        //-- _errorList
        if (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error == null) {
            // Error's Class is resolved once and cached; a missing class raises
            // NoClassDefFoundError.
            class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error");
        }
        // The XML name "error" maps to the collection field, so each child element is one entry.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Error, "_errorList", "error", org.exolab.castor.xml.NodeType.Element);
        
        // Its setValue appends each element read, so the document order of the children is kept.
        desc.setHandler(new ErrorsErrorHandler());
        // Multivalued: getValue returns the whole array, and each element read is added
        // separately.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _errorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences is allowed, so an empty "errors" element is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.ErrorsDescriptor()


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
        // Returns null, so this descriptor declares no access mode.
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
        // Null: Errors is described with no mapped superclass.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     * 
     * @return the identity FieldDescriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // No identity is ever assigned, so this returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * @return the Class to which this ClassDescriptor belongs
     */
    public java.lang.Class getJavaClass()
    {
        // Loads and caches the Errors class the first time it is needed.
        return (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Errors == null) ? 
          (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Errors = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors")) : class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Errors;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        // Null, so marshalling writes no namespace prefix.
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
        // Null, so the element is in no namespace.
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
        // Validation of Errors is delegated to this descriptor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        // Always "errors".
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
            return java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException ex) {
            // A missing class becomes NoClassDefFoundError, which needs no declaration.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    } //-- java.lang.Class class$(java.lang.String) 

}
