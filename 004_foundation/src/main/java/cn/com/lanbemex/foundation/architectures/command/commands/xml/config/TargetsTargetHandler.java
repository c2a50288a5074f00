package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Standalone handler for target elements, equivalent to the inline handler in TargetsDescriptor.
 */
class TargetsTargetHandler extends XMLFieldHandler {
    private final TargetsDescriptor descriptor;
    
    TargetsTargetHandler(final TargetsDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
    }
    
    
    /**
     * GetValue Method.
     * @param object the object.
     * @return the value of this field.
     */
    public java.lang.Object getValue(final java.lang.Object object)
    throws IllegalStateException
    {
        Targets targets = (Targets) object;
        // The object must be a Targets; the result is a fresh array.
        return targets.getTarget();
    } //-- getValue(final java.lang.Object) 

    /**
     * Method newInstance
     * @param parent the parent.
     * @return a new Instance of this field type.
     */
    public java.lang.Object newInstance(final java.lang.Object parent) {
        // Each target element gets a new Target with an empty tfield list.
        return new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target();
    } //-- newInstance(final java.lang.Object) 

    /**
     * SetValue Method.
     * @param object the object.
     * @param value the value
     * @throws IllegalStateException when object not an instanceof Targets.
     */
    public void setValue(final java.lang.Object object, final java.lang.Object value)
    throws IllegalStateException, IllegalArgumentException
    {
        try {
            Targets targets = (Targets) object;
            // Appends, so the order of targets follows the document.
            targets.addTarget( (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) value);
        }
        catch (final java.lang.Exception ex) {
            // Wraps any failure, keeping only the message text.
            throw new IllegalStateException(ex.toString());
        }
    } //-- setValue(final java.lang.Object, final java.lang.Object) 

}
