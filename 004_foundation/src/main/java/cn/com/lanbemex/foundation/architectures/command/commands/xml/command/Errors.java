package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import java.util.Vector;

/**
 * A container for zero or more Error entries, kept in insertion order in a synchronized Vector.
 */
public class Errors implements java.io.Serializable {


	      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.Vector errorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Errors()
    {
        super();
        // Starts out empty, so getError() returns a zero-length array rather than null.
        errorList = new Vector();
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vError
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addError(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error vError)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index must be between 0 and the size, inclusive; inserting at the size appends. Later
        // elements move up by one.
        errorList.insertElementAt(vError, index);

    } //-- void addError(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error) 

    /**
     * 
     * 
     * @param vError
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addError(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error vError)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end; null and duplicates are accepted without a check.
        errorList.addElement(vError);
    } //-- void addError(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error) 

    /**
     * Method enumerateError
     */
    public java.util.Enumeration enumerateError()
    {
        // Reflects the live Vector, so changing the list while enumerating can give inconsistent
        // results.
        return errorList.elements();
    } //-- java.util.Enumeration enumerateError() 

    /**
     * Returns the value of field 'error'.
     * 
     * @return the value of field 'error'.
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error[] getError()
    {
       // Copies into a new array; changing the array does not change the list. An empty list gives
       // length 0.
       int size = errorList.size();
       cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error[] mArray = new cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error[size];
       for (int index = 0; index < size; index++) {
           mArray[index] = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error) errorList.elementAt(index);
       }
       return mArray;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error[] getError() 

    /**
     * Returns the value of field 'error'.
     * 
     * @param index
     * @return the value of field 'error'.
     * @throws java.lang.IndexOutOfBoundsException
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error getError(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > errorList.size()) ) {
            // The check allows index equal to size; such an index passes here and then fails
            // inside elementAt.
            throw new IndexOutOfBoundsException();
        }

        // For example, with 2 entries, index 2 passes the check and elementAt throws
        // ArrayIndexOutOfBoundsException.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error) errorList.elementAt(index);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error getError(int) 

    /**
     * Method getErrorCount
     */
    public int getErrorCount()
    {
        return errorList.size();
    } //-- int getErrorCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false, and the exception with its details is
            // discarded.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshalling may validate first and throw ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeAllError
     */
    public void removeAllError()
    {
        // Clears the list; validation still passes because the minimum occurrence of error is 0.
        errorList.removeAllElements();
    } //-- void removeAllError() 

    /**
     * Method removeError
     * 
     * @param index
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error removeError(int index)
    {
        // An index out of range throws ArrayIndexOutOfBoundsException, because this method has no
        // bounds check of its own.
        Object obj = errorList.elementAt(index);
        errorList.removeElementAt(index);
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error) obj;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error removeError(int) 

    /**
     * Sets the value of field 'error'.
     * 
     * @param index
     * @param vError the value of field 'error'.
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setError(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error vError)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > errorList.size()) ) {
            // As in getError, index equal to size gets past this check, and setElementAt then
            // throws.
            throw new IndexOutOfBoundsException();
        }

        errorList.setElementAt(vError, index);
    } //-- void setError(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error) 

    /**
     * Sets the value of field 'error'.
     * 
     * @param errorArray
     */
    public void setError(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error[] errorArray)
    {
        //-- copy array
        errorList.removeAllElements();
        // A null array throws NullPointerException after the list has already been cleared, so the
        // old contents are lost.
        for (int i = 0; i < errorArray.length; i++) {
            errorList.addElement(errorArray[i]);
        }
    } //-- void setError(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Error[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads XML whose root matches this class through the framework's Unmarshaller.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors) org.exolab.castor.xml.Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors.class, reader);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Errors unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation runs through the framework's Validator using the registered descriptors.
        validator.validate(this);
    } //-- void validate() 

}
