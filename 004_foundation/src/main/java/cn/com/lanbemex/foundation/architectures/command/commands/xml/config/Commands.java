/*
 * Root object of the commands XML: it keeps an ordered Vector of CommandMapping entries, offers
 * methods to add, insert, replace, remove and read them, and hands marshalling, unmarshalling and
 * validation to Castor. During unmarshal, Castor uses CommandsDescriptor and its handler to fill
 * the list, appending one entry per commandMapping element. That descriptor requires at least one
 * entry, so an empty list makes validate throw and isValid return false.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

public class Commands implements java.io.Serializable {
	private java.util.Vector commandMappings;

	/**
	 * Cached Class object for Commands, loaded on the first call to unmarshal.
	 */
	static java.lang.Class commandsClass;

	public Commands() {
		super();
		this.commandMappings = new java.util.Vector();
	}

	public void addCommandMapping(
			final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping vCommandMapping)
			throws java.lang.IndexOutOfBoundsException {
		this.commandMappings.addElement(vCommandMapping);
	}

	public void addCommandMapping(final int index, final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping vCommandMapping)
			throws java.lang.IndexOutOfBoundsException {
		// Shifts later entries up by one; with size 2, index 2 appends and index 0 puts the new
		// entry first.
		this.commandMappings.insertElementAt(vCommandMapping, index);
	}

	static java.lang.Class loadClass(String className) {
		java.lang.Class theClass = null;

		try {
			theClass = java.lang.Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Turns the checked exception into an Error, so callers need no catch clause.
			throw new NoClassDefFoundError(ex.getMessage());
		}

		return theClass;
	}

	public java.util.Enumeration enumerateCommandMapping() {
		return this.commandMappings.elements();
	}

	public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping[] getCommandMapping() {
		// Copies the entries into a new array, so changing the returned array does not change the
		// stored list.
		final int size = this.commandMappings.size();
		final CommandMapping[] mArray = new CommandMapping[size];

		for (int index = 0; index < size; ++index) {
			mArray[index] =
					(CommandMapping) this.commandMappings.elementAt(index);
		}

		return mArray;
	}

	public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping getCommandMapping(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// Negative indices are rejected here before the Vector is read.
		if (index < 0 || index > this.commandMappings.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (CommandMapping) this.commandMappings.elementAt(index);
	}

	public int getCommandMappingCount() {
		return this.commandMappings.size();
	}

	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException ex) {
			return false;
		}

		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void removeAllCommandMapping() {
		this.commandMappings.removeAllElements();
	}

	public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping removeCommandMapping(
			final int index) {
		// Fetched before removal so it can be returned; for [a, b, c], index 1 returns b and
		// leaves [a, c].
		final Object obj = this.commandMappings.elementAt(index);

		this.commandMappings.removeElementAt(index);

		return (CommandMapping) obj;
	}

	public void setCommandMapping(
			final int index, final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping vCommandMapping)
			throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > this.commandMappings.size()) {
			throw new IndexOutOfBoundsException();
		}

		this.commandMappings.setElementAt(vCommandMapping, index);
	}

	public void setCommandMapping(
			final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping[] commandMappingArray) {
		// Clears the list first, so the array fully replaces it; an empty array leaves the list
		// empty.
		this.commandMappings.removeAllElements();

		for (int i = 0; i < commandMappingArray.length; ++i) {
			this.commandMappings.addElement(commandMappingArray[i]);
		}
	}

	public static cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands unmarshal(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Resolves the class only while the cache is empty, then lets Castor build the object from
		// the reader.
		return (Commands) org.exolab.castor.xml.Unmarshaller.unmarshal(
				(commandsClass != null) ? commandsClass
						: (commandsClass = loadClass(
								"cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands")),
				reader);
	}

	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call and checks this object against its descriptor's
		// rules.
		final org.exolab.castor.xml.Validator validator =
				new org.exolab.castor.xml.Validator();

		validator.validate(this);
	}
}
