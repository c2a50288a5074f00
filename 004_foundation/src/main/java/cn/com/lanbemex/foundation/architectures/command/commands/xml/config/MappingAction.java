/*
 * Holds one mappingAction entry: four optional String attributes (command, method, name and
 * receiver) plus a last execution time. Castor fills and writes the four strings through
 * MappingActionDescriptor and its field handlers. lastExecTime is not among the attributes that
 * descriptor registers, so it is neither read from nor written to the XML.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

public class MappingAction implements java.io.Serializable {
	private java.lang.String command;

	private java.lang.String method;

	private java.lang.String name;

	private java.lang.String receiver;

	/** 最近一次执行时间(ConfigReader取用时记录,CommandMonitor显示) */
	private java.util.Date lastExecTime;

	public java.util.Date getLastExecTime() {
		return lastExecTime;
	}

	public void setLastExecTime(final java.util.Date t) {
		this.lastExecTime = t;
	}

	/**
	 * Cached Class object for MappingAction, set on the first call to unmarshal.
	 */
	static java.lang.Class mappingActionClass;

	public MappingAction() {
		super();
	}

	static java.lang.Class loadClass(String className) {
		java.lang.Class theClass = null;

		try {
			theClass = java.lang.Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Rethrown as an Error so the lazy lookup in unmarshal needs no checked exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}

		return theClass;
	}

	public java.lang.String getCommand() {
		return this.command;
	}

	public java.lang.String getMethod() {
		return this.method;
	}

	public java.lang.String getName() {
		return this.name;
	}

	public java.lang.String getReceiver() {
		return this.receiver;
	}

	/**
	 * Reports a validation failure as false instead of as an exception.
	 */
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
		// Castor writes the element using the descriptor's attribute handlers.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setCommand(final java.lang.String c) {
		this.command = c;
	}

	public void setMethod(final java.lang.String m) {
		this.method = m;
	}

	public void setName(final java.lang.String n) {
		this.name = n;
	}

	public void setReceiver(final java.lang.String r) {
		this.receiver = r;
	}

	public static cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction unmarshal(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The class is resolved only while the cache is empty; attributes missing from the input
		// leave their fields null.
		return (MappingAction) org.exolab.castor.xml.Unmarshaller.unmarshal(
				(mappingActionClass != null) ? mappingActionClass
						: (mappingActionClass = loadClass(
								"cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction")),
				reader);
	}

	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// Each attribute is checked by the StringValidator that MappingActionDescriptor sets for
		// it.
		final org.exolab.castor.xml.Validator validator =
				new org.exolab.castor.xml.Validator();

		validator.validate(this);
	}
}
