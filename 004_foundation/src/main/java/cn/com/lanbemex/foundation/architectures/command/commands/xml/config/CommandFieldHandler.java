/*
 * Reads and writes the command attribute of a MappingAction for Castor: MappingActionDescriptor
 * attaches this handler, marshalling calls getValue, and unmarshalling passes the parsed String to
 * setValue.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

final class CommandFieldHandler extends org.exolab.castor.xml.XMLFieldHandler {
	public java.lang.Object getValue(final java.lang.Object object)
			throws java.lang.IllegalStateException {
		final MappingAction target = (MappingAction) object;

		return target.getCommand();
	}

	public java.lang.Object newInstance(
			final java.lang.Object parent) {
		return null;
	}

	public void setValue(final java.lang.Object object,
			final java.lang.Object value)
			throws java.lang.IllegalStateException,
			java.lang.IllegalArgumentException {
		try {
			final MappingAction target = (MappingAction) object;

			target.setCommand((java.lang.String) value);
		} catch (java.lang.Exception ex) {
			// A wrong target object or a value that is not a String ends up here, and only the
			// exception's text is carried over.
			throw new IllegalStateException(ex.toString());
		}
	}
}
