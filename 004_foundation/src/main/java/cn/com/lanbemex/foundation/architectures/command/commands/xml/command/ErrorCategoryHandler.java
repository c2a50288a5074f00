/*
 * Castor field handler that ErrorDescriptor registers for the category attribute of the error
 * element. getValue reads the string from an Error when marshalling, and setValue stores a String
 * on it when unmarshalling.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

final class ErrorCategoryHandler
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
        return target.getCategory();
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
        // Returns null because the field is a String and the handler has no object to create.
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
        // A failed cast is rethrown as IllegalStateException built from toString alone, which
        // drops the original cause. A null value passes the cast and reaches setCategory.
        try {
            Error target = (Error) object;
            target.setCategory( (java.lang.String) value);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    } //-- void setValue(java.lang.Object, java.lang.Object) 

}
