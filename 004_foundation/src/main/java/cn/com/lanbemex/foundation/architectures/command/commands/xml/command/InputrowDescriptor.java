package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class InputrowDescriptor.
 */
public class InputrowDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

	static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfield;

	static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow;

	// ----------------/
	// - Constructors -
	// ----------------/

	public InputrowDescriptor() {
		super();
		// Element name used when reading and writing an Inputrow.
		xmlName = "inputrow";

		// -- set grouping compositor
		setCompositorAsSequence();
		// Reused for each field descriptor below, so each must be set before it is handed over.
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		// -- _name
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		// Handler for the name attribute; it maps the attribute to getName and setName.
		handler = (new XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
				Inputrow target = (Inputrow) object;
				return target.getName();
			}
			public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					Inputrow target = (Inputrow) object;
					target.setName((java.lang.String) value);
				} catch (java.lang.Exception ex) {
					// Any failure while setting, such as a value that is not a String, is rethrown
					// as IllegalStateException.
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance(java.lang.Object parent) {
				// Null because the String value comes from the attribute text.
				return null;
			}
		});
		// Maps "_name" to an attribute called "name" of type String.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl((class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String"))
				: class$java$lang$String, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
		// Immutable because the String is replaced as a whole, not changed in place.
		desc.setImmutable(true);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		// -- validation code for: _name
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator;
			typeValidator = new StringValidator();
			// Whitespace in the attribute value is kept as written.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// -- initialize element descriptors

		// -- _inputfieldList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl((class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfield == null) ? (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfield = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfield"))
				: class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfield, "_inputfieldList", "inputfield", org.exolab.castor.xml.NodeType.Element);
		// This handler builds each Inputfield and appends it to the row.
		handler = new InputrowInputfieldHandler(this);
		desc.setHandler(handler);
		// Multivalued, so each inputfield element adds an entry.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		// -- validation code for: _inputfieldList
		fieldValidator = new FieldValidator();
		// Zero fields are allowed, so an empty inputrow passes validation.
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
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public AccessMode getAccessMode() {
		// Null means no access mode is set.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends class
	 */
	public ClassDescriptor getExtends() {
		// Null means no parent class descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field
	 */
	public FieldDescriptor getIdentity() {
		// Never assigned here, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		// Class lookup is lazy and cached in the static field.
		return (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow == null) ? (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow"))
				: class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow;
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
