/*
 * Castor field handler that ErrorDescriptor registers for the required description element, whose
 * validator sets minOccurs to 1. getValue reads the string from an Error for marshalling, and
 * setValue stores a String on it when unmarshalling.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

final class ErrorDescriptionHandler
    extends XMLFieldHandler
{


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getValue
     * 
     * @param object
     */
    public java.lang.Object getValue
        (
         java.lang.Object object ) 
        throws java.lang.IllegalStateException
    {
        // This cast is outside any try, so a non-Error argument escapes as a plain
        // ClassCastException.
        Error target = (Error) object;
        return target.getDescription();
    } //-- java.lang.Object getValue(java.lang.Object) 

    /**
     * Method newInstance
     * 
     * @param parent
     */
    public java.lang.Object newInstance
        (
         java.lang.Object parent ) 
    {
        // Returns null because the description is a String and there is no child object to build.
        return null;
    } //-- java.lang.Object newInstance(java.lang.Object) 

    /**
     * Method setValue
     * 
     * @param object
     * @param value
     */
    public void setValue
        (
         java.lang.Object object,
         java.lang.Object value ) 
        throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
    {
        // A failed cast becomes an IllegalStateException built from toString alone, with no cause
        // attached. A null value still casts and reaches setDescription.
        try {
            Error target = (Error) object;
            target.setDescription( (java.lang.String) value);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    } //-- void setValue(java.lang.Object, java.lang.Object) 

}
