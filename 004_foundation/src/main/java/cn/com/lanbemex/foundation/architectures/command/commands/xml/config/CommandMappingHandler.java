/*
 * Gives the same commandMapping access as CommandMappingFieldHandler, but is constructed with the
 * owning CommandsDescriptor, which it stores; reads return the Commands array and writes append
 * one CommandMapping.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

class CommandMappingHandler extends org.exolab.castor.xml.XMLFieldHandler {
	private final CommandsDescriptor owner;

	CommandMappingHandler(
			final CommandsDescriptor vOwner) {
		super();
		this.owner = vOwner;
	}

	public java.lang.Object getValue(final java.lang.Object object)
			throws java.lang.IllegalStateException {
		final Commands target = (Commands) object;

		return target.getCommandMapping();
	}

	public void setValue(final java.lang.Object object,
			final java.lang.Object value)
			throws java.lang.IllegalStateException,
			java.lang.IllegalArgumentException {
		try {
			final Commands target = (Commands) object;

			target.addCommandMapping(
					(CommandMapping) value);
		} catch (java.lang.Exception ex) {
			throw new IllegalStateException(ex.toString());
		}

	}

	public java.lang.Object newInstance(
			final java.lang.Object parent) {
		// A fresh, empty CommandMapping for each element gives Castor an object to populate before
		// setValue appends it.
		return new CommandMapping();
	}
}
