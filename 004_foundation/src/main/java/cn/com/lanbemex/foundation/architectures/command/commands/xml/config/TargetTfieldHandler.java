package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Standalone handler for tfield elements that mirrors the inline handler in TargetDescriptor.
 */
class TargetTfieldHandler extends XMLFieldHandler {
    private final TargetDescriptor descriptor;
    
    TargetTfieldHandler(final TargetDescriptor descriptor) {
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
        Target target = (Target) object;
        // Returns a copied array, so callers cannot change the Target's list through it.
        return target.getTfield();
    } //-- getValue(final java.lang.Object) 

    /**
     * Method newInstance
     * @param parent the parent.
     * @return a new Instance of this field type.
     */
    public java.lang.Object newInstance(final java.lang.Object parent) {
        // Each tfield element gets a new Tfield, which starts with empty content.
        return new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield();
    } //-- newInstance(final java.lang.Object) 

    /**
     * SetValue Method.
     * @param object the object.
     * @param value the value
     * @throws IllegalStateException when object not an instanceof Target.
     */
    public void setValue(final java.lang.Object object, final java.lang.Object value)
    throws IllegalStateException, IllegalArgumentException
    {
        try {
            Target target = (Target) object;
            // Appends rather than sets, so repeated calls build the list in document order.
            target.addTfield( (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) value);
        }
        catch (final java.lang.Exception ex) {
            // Wraps cast failures and other errors, keeping only the message text.
            throw new IllegalStateException(ex.toString());
        }
    } //-- setValue(final java.lang.Object, final java.lang.Object) 

}
