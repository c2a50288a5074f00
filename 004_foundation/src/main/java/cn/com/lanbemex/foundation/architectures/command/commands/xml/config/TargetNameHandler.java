package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Standalone handler for the name attribute; it behaves the same as the inline handler in
 * TargetDescriptor.
 */
class TargetNameHandler extends XMLFieldHandler {
    private final TargetDescriptor descriptor;
    
    TargetNameHandler(final TargetDescriptor descriptor) {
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
        // The object must be a Target or a ClassCastException is thrown.
        return target.getName();
    } //-- getValue(final java.lang.Object) 

    /**
     * Method newInstance
     * @param parent the parent.
     * @return a new Instance of this field type.
     */
    public java.lang.Object newInstance(final java.lang.Object parent) {
        // Null because the value is a String attribute, not a child object.
        return null;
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
            target.setName( (java.lang.String) value);
        }
        catch (final java.lang.Exception ex) {
            // Wraps any failure, including a wrong object or value type, keeping only the message
            // text.
            throw new IllegalStateException(ex.toString());
        }
    } //-- setValue(final java.lang.Object, final java.lang.Object) 

}
