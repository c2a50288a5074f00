/*
 * Castor field handler for the repeated outputfield elements of an Outputrow. getValue hands back
 * whatever getOutputfield returns, and newInstance supplies an empty Outputfield for the
 * unmarshaller to fill.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

class OutputrowOutputfieldHandler extends XMLFieldHandler {
    private final OutputrowDescriptor descriptor;

    OutputrowOutputfieldHandler(final OutputrowDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
    }

    public Object getValue(final Object object) throws IllegalStateException {
    Outputrow target = (Outputrow) object;
    return target.getOutputfield();
    }

    public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
    try {
        Outputrow target = (Outputrow) object;
            // This adds rather than replaces, so each parsed outputfield element is appended in
            // document order.
            target.addOutputfield( (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    public Object newInstance(final Object parent) {
        return new cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield();
    }

}
