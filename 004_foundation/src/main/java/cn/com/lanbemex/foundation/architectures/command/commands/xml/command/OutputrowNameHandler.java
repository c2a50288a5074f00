/*
 * Castor field handler for the name attribute of an Outputrow: getValue returns getName, and
 * setValue casts the value to String and calls setName. newInstance returns null, because a String
 * attribute has no child object to create.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

class OutputrowNameHandler extends XMLFieldHandler {
    private final OutputrowDescriptor descriptor;

    OutputrowNameHandler(final OutputrowDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
    }

    public Object getValue(final Object object) throws IllegalStateException {
    Outputrow target = (Outputrow) object;
    return target.getName();
    }

    public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
    try {
        Outputrow target = (Outputrow) object;
            target.setName( (java.lang.String) value);
        } catch (Exception ex) {
            // Any failure, such as a ClassCastException from a non-String value, reaches the
            // caller as an IllegalStateException carrying only the original's text.
            throw new IllegalStateException(ex.toString());
        }
    }

    public Object newInstance(final Object parent) {
        return null;
    }

}
