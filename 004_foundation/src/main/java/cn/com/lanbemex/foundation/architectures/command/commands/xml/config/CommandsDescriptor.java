/*
 * Describes the commands element to Castor: an unqualified root named commands whose content is a
 * sequence of commandMapping child elements. The constructor registers a single field descriptor,
 * multivalued and required, that maps those children onto Commands through
 * CommandMappingFieldHandler, with a minimum of one occurrence.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

public class CommandsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	private java.lang.String namespacePrefix;

	private java.lang.String namespaceUri;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	static java.lang.Class commandMappingClass;

	static java.lang.Class commandsClass;

	public CommandsDescriptor() {
		super();
		this.xmlName = "commands";

		// Child elements are treated as an ordered sequence.
		this.setCompositorAsSequence();

		this.namespacePrefix = null;
		this.namespaceUri = null;
		this.identity = null;

		Class _class;

		// Loaded once and then cached in the static field for later instances.
		_class = (commandMappingClass != null) ? commandMappingClass
				: (commandMappingClass = loadClass(
						"cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping"));

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
				new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(_class, "_commandMappingList", "commandMapping",
						org.exolab.castor.xml.NodeType.Element);

		desc.setHandler(new CommandMappingFieldHandler());

		desc.setRequired(true);

		// Multivalued makes Castor call setValue once per commandMapping element instead of
		// expecting a single child.
		desc.setMultivalued(true);

		this.addFieldDescriptor(desc);

		org.exolab.castor.xml.FieldValidator fieldValidator =
				new org.exolab.castor.xml.FieldValidator();

		// With zero entries, validation of a Commands object fails.
		fieldValidator.setMinOccurs(1);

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

	/**
	 * No parent descriptor is chained.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return this.identity;
	}

	public java.lang.Class getJavaClass() {
		return (commandsClass != null) ? commandsClass : (commandsClass = loadClass(
				"cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands"));
	}

	public java.lang.String getNameSpacePrefix() {
		return this.namespacePrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return this.namespaceUri;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own type validator, applying the field validators
		// registered in the constructor.
		return this;
	}

	public java.lang.String getXMLName() {
		return this.xmlName;
	}
}
