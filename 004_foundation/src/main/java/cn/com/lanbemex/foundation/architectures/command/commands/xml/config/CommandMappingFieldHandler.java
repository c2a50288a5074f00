/*
 * Connects the repeated commandMapping element to Commands for Castor: newInstance supplies an
 * empty CommandMapping to fill, setValue then appends it, and getValue returns all entries as an
 * array.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

final class CommandMappingFieldHandler extends org.exolab.castor.xml.XMLFieldHandler {
	public java.lang.Object getValue(final java.lang.Object object)
			throws java.lang.IllegalStateException {
		final Commands target = (Commands) object;

		return target.getCommandMapping();
	}

	public java.lang.Object newInstance(
			final java.lang.Object parent) {
		return new CommandMapping();
	}

	public void setValue(final java.lang.Object object,
			final java.lang.Object value)
			throws java.lang.IllegalStateException,
			java.lang.IllegalArgumentException {
		try {
			final Commands target = (Commands) object;

			// Appends rather than replaces, so each parsed element adds one entry, in document
			// order.
			target.addCommandMapping(
					(CommandMapping) value);
		} catch (java.lang.Exception ex) {
			throw new IllegalStateException(ex.toString());
		}
	}
}
