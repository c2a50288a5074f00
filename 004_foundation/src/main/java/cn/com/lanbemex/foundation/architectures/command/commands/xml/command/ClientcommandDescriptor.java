/*
 * Tells Castor how a Clientcommand maps to XML. The constructor registers one field descriptor per
 * element, each with its Java type, XML name, handler and validation rule. The other getters
 * report the element name, namespace, identity and bound class. During marshalling and
 * unmarshalling Castor gets and sets each field through the Clientcommand*Handler classes. The
 * Class objects of the field types are looked up once and kept in static fields that all instances
 * share.
 */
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
 * ClientcommandDescriptor <br>
 * 
 */
public class ClientcommandDescriptor extends XMLClassDescriptorImpl {
   private String xmlName;
   private String nameSpaceURI;
   private String nameSpacePrefix;
   private XMLFieldDescriptor identity;
        /**
         * Static caches, filled on first use by the constructor or by getJavaClass, so later
         * instances skip the Class.forName lookups.
         */
        static private Class inputClass;
        static private Class outputClass;
        static private Class errorsClass;
        static private Class stringClass;
        static private Class clientcommandClass;


   public ClientcommandDescriptor(){
      super();
      xmlName = "clientcommand";
      // With a sequence compositor the child elements are expected in the order they are added
      // below: input, output, errors, then audits.
      setCompositorAsSequence();
      XMLFieldDescriptorImpl  desc           = null;
      XMLFieldHandler         handler        = null;
      FieldValidator          fieldValidator = null;
      // -- initialize element descriptors
      
      // -- _input
      Class    autoClass0 = null;
      
       if (inputClass != null) {
                    autoClass0 = inputClass;
                } else {
                    inputClass = autoClass0 = ClientcommandDescriptor.classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input");
                }
            
      // Binds the Java field _input to an element named input; the handler, not the field name,
      // does the actual reading and writing.
      desc = new XMLFieldDescriptorImpl(  autoClass0, "_input", "input", NodeType.Element);
      handler = (new ClientcommandInputHandler(this));
      desc.setHandler(handler);
      // Being required, with a validator of minOccurs 1, makes validation fail when input is null;
      // output, errors and audits below follow the same rule.
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      
      // -- validation code for: _input
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
      // -- _output
      Class    autoClass1 = null;
      
       if (outputClass != null) {
                    autoClass1 = outputClass;
                } else {
                    outputClass = autoClass1 = ClientcommandDescriptor.classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Output");
                }
            
      desc = new XMLFieldDescriptorImpl(  autoClass1, "_output", "output", NodeType.Element);
      handler = (new ClientcommandOutputHandler(this));
      desc.setHandler(handler);
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      
      // -- validation code for: _output
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
      // -- _errors
      Class    autoClass2 = null;
      
       if (errorsClass != null) {
                    autoClass2 = errorsClass;
                } else {
                    errorsClass = autoClass2 = ClientcommandDescriptor.classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors");
                }
            
      desc = new XMLFieldDescriptorImpl(  autoClass2, "_errors", "errors", NodeType.Element);
      handler = (new ClientcommandErrorsHandler(this));
      desc.setHandler(handler);
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      
      // -- validation code for: _errors
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
      // -- _audits
      Class    autoClass3 = null;
      
       if (stringClass != null) {
                    autoClass3 = stringClass;
                } else {
                    stringClass = autoClass3 = ClientcommandDescriptor.classForName("java.lang.String");
                }
            
      desc = new XMLFieldDescriptorImpl(  autoClass3, "_audits", "audits", NodeType.Element);
      // Marked immutable because a String can't be filled in place, which matches the audits
      // handler returning null from newInstance.
      desc.setImmutable(true);
      handler = (new ClientcommandAuditsHandler(this));
      desc.setHandler(handler);
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      // -- validation code for: _audits
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      { // -- local scope
            StringValidator typeValidator = new StringValidator();
            // preserve keeps the audits text exactly as written, with no trimming or collapsing of
            // whitespace during validation.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
  }


   /**
    * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so a missing class makes
    * construction fail with an unchecked error instead of a declared exception.
    */
   static Class classForName( String className )
         {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }


   public AccessMode getAccessMode( ) {
      return null;
  }


   /**
    * There is no parent descriptor, so only the four fields added in the constructor are mapped;
    * nothing inherited from BaseClientCommand is written to or read from XML.
    */
   public ClassDescriptor getExtends( ) {
      return null;
  }


   /**
    * The constructor marks no field as the identity, so this returns null.
    */
   public FieldDescriptor getIdentity( ) {
      return identity;
  }


   public Class getJavaClass( ) {
         if (clientcommandClass != null) {
             return clientcommandClass;
         }
         clientcommandClass = ClientcommandDescriptor.classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand");

        return clientcommandClass;
  }


   public String getNameSpacePrefix( ) {
      return nameSpacePrefix;
  }


   /**
    * Neither namespace field is assigned here, so the element is bound with no namespace URI or
    * prefix.
    */
   public String getNameSpaceURI( ) {
      return nameSpaceURI;
  }


   /**
    * The descriptor is itself the type validator, applying the field validators that the
    * constructor attached.
    */
   public TypeValidator getValidator( ) {
      return this;
  }


   /**
    * Always "clientcommand", the root element name set in the constructor.
    */
   public String getXMLName( ) {
      return xmlName;
  }


}
