/*
 * Gives the same receiver-attribute access as ReceiverFieldHandler, but is constructed with the
 * owning MappingActionDescriptor, which it keeps; getValue and setValue call MappingAction's
 * receiver getter and setter directly.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

class ReceiverHandler extends org.exolab.castor.xml.XMLFieldHandler {
	private final MappingActionDescriptor owner;

	ReceiverHandler(
			final MappingActionDescriptor vOwner) {
		super();
		this.owner = vOwner;
	}

	public java.lang.Object getValue(final java.lang.Object object)
			throws java.lang.IllegalStateException {
		final MappingAction target = (MappingAction) object;

		return target.getReceiver();
	}

	public void setValue(final java.lang.Object object,
			final java.lang.Object value)
			throws java.lang.IllegalStateException,
			java.lang.IllegalArgumentException {
		try {
			final MappingAction target = (MappingAction) object;

			target.setReceiver((java.lang.String) value);
		} catch (java.lang.Exception ex) {
			// Any failure, such as a value that is not a String, becomes an IllegalStateException
			// that holds only its text.
			throw new IllegalStateException(ex.toString());
		}

	}

	public java.lang.Object newInstance(
			final java.lang.Object parent) {
		return null;
	}
}
