package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class InputfieldsetDescriptor.
 */
public class InputfieldsetDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/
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
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	static java.lang.Class class$java$lang$String;

	static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow;

	static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset;

	// ----------------/
	// - Constructors -
	// ----------------/

	public InputfieldsetDescriptor() {
		super();
		// Element name used when reading and writing an Inputfieldset.
		xmlName = "inputfieldset";

		// -- set grouping compositor
		setCompositorAsSequence();
		// These two locals are reused for each field descriptor below, so each must be set before
		// it is handed over.
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		// -- _name
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		// Handler for the name attribute; it maps the attribute to getName and setName.
		handler = (new XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
				Inputfieldset target = (Inputfieldset) object;
				return target.getName();
			}
			public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					Inputfieldset target = (Inputfieldset) object;
					target.setName((java.lang.String) value);
				} catch (java.lang.Exception ex) {
					// Any failure while setting, such as a value that is not a String, is rethrown
					// as IllegalStateException with the cause's text.
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance(java.lang.Object parent) {
				// Returns null because the String value comes from the attribute text rather than
				// a new object.
				return null;
			}
		});
		// Maps the field "_name" to an XML attribute called "name" of type String.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl((class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
				: class$java$lang$String, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
		// Marked immutable because a String is replaced as a whole rather than changed in place.
		desc.setImmutable(true);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		// -- validation code for: _name
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			// Whitespace in the attribute value is kept exactly as written.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// -- initialize element descriptors

		// -- _inputrowList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl((class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow == null) ? (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow"))
				: class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow, "_inputrowList", "inputrow", org.exolab.castor.xml.NodeType.Element);
		// This handler builds each Inputrow and appends it to the parent.
		handler = new InputfieldsetInputrowHandler(this);
		desc.setHandler(handler);
		// Multivalued, so each inputrow element adds one entry instead of replacing the last.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		// -- validation code for: _inputrowList
		fieldValidator = new FieldValidator();
		// Zero rows are allowed, so an inputfieldset with no inputrow children passes validation.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -
	// -----------/


	static java.lang.Class class$(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Same lookup as in Inputfieldset; a missing class becomes an Error.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public AccessMode getAccessMode() {
		// Null means no access mode is set for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends class
	 */
	public ClassDescriptor getExtends() {
		// Null means this class descriptor extends no other.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field
	 */
	public FieldDescriptor getIdentity() {
		// The identity field is never assigned here, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		// Class lookup is lazy and cached in the static field.
		return (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset == null) ? (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset"))
				: class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix
	 */
	public java.lang.String getNameSpacePrefix() {
		return namespacePrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI
	 */
	public java.lang.String getNameSpaceURI() {
		return namespaceURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	public TypeValidator getValidator() {
		// The descriptor serves as its own type validator.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
