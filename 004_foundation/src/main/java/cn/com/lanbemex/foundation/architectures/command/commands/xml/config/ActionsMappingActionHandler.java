/*
 * Castor field handler for the repeated mappingAction elements of an Actions object. getValue
 * returns the copied array from getMappingAction for marshalling. newInstance supplies an empty
 * MappingAction that the unmarshaller fills before passing it to setValue.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

class ActionsMappingActionHandler extends XMLFieldHandler {
    private final ActionsDescriptor descriptor;

    ActionsMappingActionHandler(final ActionsDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
    }

    public Object getValue(final Object object) throws IllegalStateException {
    Actions target = (Actions) object;
    return target.getMappingAction();
    }

    public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
    try {
        Actions target = (Actions) object;
            // Appends through addMappingAction, so elements keep document order. Any failure, such
            // as a wrong value type, is rethrown as IllegalStateException holding only the
            // original's text.
            target.addMappingAction( (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction) value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    public Object newInstance(final Object parent) {
        return new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction();
    }

}
