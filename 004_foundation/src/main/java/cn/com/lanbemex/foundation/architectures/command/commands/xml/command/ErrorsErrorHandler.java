/*
 * Castor field handler that ErrorsDescriptor registers for the multivalued error element. When
 * unmarshalling, newInstance supplies an empty Error, the unmarshaller fills it, and setValue
 * appends it to the Errors list. When marshalling, getValue hands over every Error as an array.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

final class ErrorsErrorHandler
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
        Errors target = (Errors) object;
        // getError copies the Vector into a fresh array each call; an empty list yields a
        // zero-length array.
        return target.getError();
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
        // A new, empty Error for each error element read; its fields are filled through
        // ErrorDescriptor's handlers.
        return new Error();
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
        try {
            Errors target = (Errors) object;
            // addError appends rather than replaces, so entries accumulate in document order. A
            // null value passes the cast and is stored as a null entry, and a non-Error fails as
            // an IllegalStateException.
            target.addError( (Error) value);
        } catch (java.lang.Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    } //-- void setValue(java.lang.Object, java.lang.Object) 

}
