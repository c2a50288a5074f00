/*
 * Describes the mappingAction element to Castor as four unqualified String attributes (command,
 * method, name and receiver) and registers no child elements. The constructor repeats one pattern
 * per attribute: build a field descriptor, mark it immutable, attach the matching handler that
 * reads or writes MappingAction, register it, then give it a field validator wrapping a
 * whitespace-preserving StringValidator. None of the four is marked required, so <mappingAction
 * name="a" command="b"/> unmarshals with method and receiver left null.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

public class MappingActionDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	private java.lang.String namespacePrefix;

	private java.lang.String namespaceUri;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Cached String class shared by all four attribute descriptors.
	 */
	static java.lang.Class stringClass;

	static java.lang.Class mappingActionClass;

	public MappingActionDescriptor() {
		super();
		this.xmlName = "mappingAction";
		this.namespacePrefix = null;
		this.namespaceUri = null;
		this.identity = null;

		Class _class;

		// Only the first lookup calls Class.forName; later checks reuse the cached value.
		_class = (stringClass != null) ? stringClass
				: (stringClass = loadClass("java.lang.String"));

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
				new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(_class, "_command",
						"command", org.exolab.castor.xml.NodeType.Attribute);

		// String values cannot be changed in place, so the field is flagged immutable.
		desc.setImmutable(true);

		// Castor reaches MappingAction's command value only through this handler's getValue and
		// setValue.
		desc.setHandler(new CommandFieldHandler());

		this.addFieldDescriptor(desc);

		// A new FieldValidator for each attribute keeps their rules separate; the variable is
		// reassigned below.
		org.exolab.castor.xml.FieldValidator fieldValidator =
				new org.exolab.castor.xml.FieldValidator();

		{ // -- local scope

			org.exolab.castor.xml.validators.StringValidator typeValidator =
					new org.exolab.castor.xml.validators.StringValidator();

			// Keeps the attribute text exactly as parsed, so " x " stays " x " rather than being
			// trimmed or collapsed.
			typeValidator.setWhiteSpace("preserve");

			fieldValidator.setValidator(typeValidator);
		}

		// Ties the validator to the command descriptor before desc is reused for method.
		desc.setValidator(fieldValidator);

		_class = (stringClass != null) ? stringClass
				: (stringClass = loadClass("java.lang.String"));

		// desc is reassigned to a new descriptor, and the command descriptor stays registered.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(_class, "_method",
				"method", org.exolab.castor.xml.NodeType.Attribute);

		desc.setImmutable(true);

		desc.setHandler(new MethodFieldHandler());

		this.addFieldDescriptor(desc);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();

		{ // -- local scope

			org.exolab.castor.xml.validators.StringValidator typeValidator =
					new org.exolab.castor.xml.validators.StringValidator();

			typeValidator.setWhiteSpace("preserve");

			fieldValidator.setValidator(typeValidator);
		}

		desc.setValidator(fieldValidator);

		_class = (stringClass != null) ? stringClass
				: (stringClass = loadClass("java.lang.String"));

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(_class, "_name",
				"name", org.exolab.castor.xml.NodeType.Attribute);

		desc.setImmutable(true);

		// Pairs the name attribute with NameFieldHandler, just as the other three attributes pair
		// with their own handlers.
		desc.setHandler(new NameFieldHandler());

		this.addFieldDescriptor(desc);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();

		{ // -- local scope

			org.exolab.castor.xml.validators.StringValidator typeValidator =
					new org.exolab.castor.xml.validators.StringValidator();

			typeValidator.setWhiteSpace("preserve");

			fieldValidator.setValidator(typeValidator);
		}

		desc.setValidator(fieldValidator);

		_class = (stringClass != null) ? stringClass
				: (stringClass = loadClass("java.lang.String"));

		// The last attribute goes through the same steps as command, method and name.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(_class, "_receiver",
				"receiver", org.exolab.castor.xml.NodeType.Attribute);

		desc.setImmutable(true);

		desc.setHandler(new ReceiverFieldHandler());

		this.addFieldDescriptor(desc);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();

		{ // -- local scope

			org.exolab.castor.xml.validators.StringValidator typeValidator =
					new org.exolab.castor.xml.validators.StringValidator();

			typeValidator.setWhiteSpace("preserve");

			fieldValidator.setValidator(typeValidator);
		}

		desc.setValidator(fieldValidator);
	}

	static java.lang.Class loadClass(String className) {
		java.lang.Class theClass = null;

		try {
			theClass = java.lang.Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}

		return theClass;
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return this.identity;
	}

	public java.lang.Class getJavaClass() {
		return (mappingActionClass != null) ? mappingActionClass
				: (mappingActionClass = loadClass(
						"cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction"));
	}

	public java.lang.String getNameSpacePrefix() {
		return this.namespacePrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return this.namespaceUri;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// Returning itself lets the descriptor validate a MappingAction through the field
		// validators added above.
		return this;
	}

	public java.lang.String getXMLName() {
		return this.xmlName;
	}
}
