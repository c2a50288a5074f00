package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import java.util.Vector;

/**
 * Holds a name and an ordered list of Inputfieldset entries backed by a synchronized Vector.
 */
public class Input implements java.io.Serializable {


	      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    /**
     * Never null after construction; it starts empty.
     */
    private java.util.Vector inputfieldsetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Input()
    {
        super();
        // Created eagerly, so the getters never return null for the list.
        inputfieldsetList = new Vector();
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vInputfieldset
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addInputfieldset(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset vInputfieldset)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index must be from 0 to the size, inclusive; a larger index throws
        // ArrayIndexOutOfBoundsException. Later entries shift up.
        inputfieldsetList.insertElementAt(vInputfieldset, index);

    } //-- void addInputfieldset(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) 

    /**
     * 
     * 
     * @param vInputfieldset
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addInputfieldset(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset vInputfieldset)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; null and duplicates are not rejected.
        inputfieldsetList.addElement(vInputfieldset);
    } //-- void addInputfieldset(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) 

    /**
     * Method enumerateInputfieldset
     */
    public java.util.Enumeration enumerateInputfieldset()
    {
        // A live view: changes made while enumerating show through in an unspecified way.
        return inputfieldsetList.elements();
    } //-- java.util.Enumeration enumerateInputfieldset() 

    /**
     * Returns the value of field 'inputfieldset'.
     * 
     * @return the value of field 'inputfieldset'.
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset[] getInputfieldset()
    {
       // A snapshot copy; an empty list gives a zero-length array.
       int size = inputfieldsetList.size();
       cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset[] mArray = new cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset[size];
       for (int index = 0; index < size; index++) {
           mArray[index] = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) inputfieldsetList.elementAt(index);
       }
       return mArray;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset[] getInputfieldset() 

    /**
     * Returns the value of field 'inputfieldset'.
     * 
     * @param index
     * @return the value of field 'inputfieldset'.
     * @throws java.lang.IndexOutOfBoundsException
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset getInputfieldset(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > inputfieldsetList.size()) ) {
            // Index equal to size passes this check and then fails in elementAt.
            throw new IndexOutOfBoundsException();
        }

        // For example, with 3 entries, index 3 passes the check but throws
        // ArrayIndexOutOfBoundsException here.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) inputfieldsetList.elementAt(index);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset getInputfieldset(int) 

    /**
     * Method getInputfieldsetCount
     */
    public int getInputfieldsetCount()
    {
        return inputfieldsetList.size();
    } //-- int getInputfieldsetCount() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        // May be null if it has never been set.
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            // The reason for the failure is discarded; call validate() to see it.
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
        // May validate first, so invalid content can throw ValidationException.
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
     * Method removeAllInputfieldset
     */
    public void removeAllInputfieldset()
    {
        // Clears all entries; the name is left as it was.
        inputfieldsetList.removeAllElements();
    } //-- void removeAllInputfieldset() 

    /**
     * Method removeInputfieldset
     * 
     * @param index
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset removeInputfieldset(int index)
    {
        // No bounds check of its own: a bad index throws ArrayIndexOutOfBoundsException from the
        // Vector.
        Object obj = inputfieldsetList.elementAt(index);
        inputfieldsetList.removeElementAt(index);
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) obj;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset removeInputfieldset(int) 

    /**
     * Sets the value of field 'inputfieldset'.
     * 
     * @param index
     * @param vInputfieldset the value of field 'inputfieldset'.
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setInputfieldset(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset vInputfieldset)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > inputfieldsetList.size()) ) {
            // Index equal to size is let through here and then rejected by setElementAt.
            throw new IndexOutOfBoundsException();
        }

        inputfieldsetList.setElementAt(vInputfieldset, index);
    } //-- void setInputfieldset(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) 

    /**
     * Sets the value of field 'inputfieldset'.
     * 
     * @param inputfieldsetArray
     */
    public void setInputfieldset(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset[] inputfieldsetArray)
    {
        //-- copy array
        inputfieldsetList.removeAllElements();
        // The list is cleared first, so a null array throws NullPointerException after the
        // contents are already lost.
        for (int i = 0; i < inputfieldsetArray.length; i++) {
            inputfieldsetList.addElement(inputfieldsetArray[i]);
        }
    } //-- void setInputfieldset(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset[]) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        // Null is accepted without a check.
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds an Input from XML through the framework's Unmarshaller.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input) org.exolab.castor.xml.Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input.class, reader);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks the object against the framework's registered descriptors.
        validator.validate(this);
    } //-- void validate() 

}
