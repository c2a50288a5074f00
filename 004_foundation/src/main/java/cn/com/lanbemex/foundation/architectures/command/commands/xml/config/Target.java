/*
 * Target holds one target entry: a name string and an ordered list of Tfield children kept in a
 * Vector. Callers build or edit the list with the add, set and remove methods, and read it back as
 * an Enumeration, as a fresh array or by position. The whole object converts to and from XML
 * through the static unmarshal and the two marshal methods, which hand the work to Castor. Castor
 * maps the name to an attribute and each Tfield to a child element through TargetDescriptor, whose
 * handlers call getName, setName, getTfield and addTfield here. validate and isValid check the
 * same object against that descriptor's rules.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import java.util.Vector;

/**
 * Class Target.
 */
public class Target implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _tfieldList
     */
    private java.util.Vector _tfieldList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Target() {
        super();
        // The list is created up front so every add, get and count call can use it without a null
        // check; a new Target reports a count of zero and returns an empty array.
        _tfieldList = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTfield
     */
    public void addTfield(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield vTfield)
        throws java.lang.IndexOutOfBoundsException {
        // Vector.insertElementAt shifts later entries up by one and accepts any index from 0 to
        // the current size. For example, with 2 entries an index of 2 appends, while an index of 3
        // throws.
        _tfieldList.insertElementAt(vTfield, index);
    } //-- void addTfield(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) 

    /**
     * 
     * 
     * @param vTfield
     */
    public void addTfield(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield vTfield)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. TargetDescriptor's handler calls this once per parsed tfield
        // element, so the order in the document becomes the order in the list.
        _tfieldList.addElement(vTfield);
    } //-- void addTfield(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) 

    /**
     * Method enumerateTfield
     */
    public java.util.Enumeration enumerateTfield()
    {
        // The Enumeration walks the live Vector, so adding or removing entries while it is in use
        // changes what it yields.
        return _tfieldList.elements();
    } //-- java.util.Enumeration enumerateTfield() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method getTfield
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield[] getTfield()
    {
        // Copies into a new array sized to the current count, so changing the array later leaves
        // the list alone, though the Tfield objects themselves are shared. The descriptor reads
        // this array when marshalling.
        int size = _tfieldList.size();
        cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield[] mArray = new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) _tfieldList.elementAt(index);
        }
        return mArray;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield[] getTfield() 

    /**
     * Method getTfield
     * 
     * @param index
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield getTfield(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _tfieldList.size()) {
            // A negative index is rejected here, before it reaches the Vector.
            throw new IndexOutOfBoundsException();
        }
        
        // The cast is needed because the Vector is untyped; entries that arrive through the typed
        // add and set methods are Tfield or null.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) _tfieldList.elementAt(index);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield getTfield(int) 

    /**
     * Method getTfieldCount
     */
    public int getTfieldCount()
    {
        return _tfieldList.size();
    } //-- int getTfieldCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // validate throws on the first rule that is broken, for example an empty tfield list,
            // which TargetDescriptor requires to hold at least one entry; here that failure
            // becomes false instead of an exception.
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        // Castor writes this object as a target element using TargetDescriptor. The throws clause
        // allows ValidationException, so an invalid Target can fail here.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        // Produces the same content as the Writer form, but delivered as SAX events to the given
        // handler.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    public void removeAllTfield()
    {
        // Empties the list in place; the Target fails validation until at least one Tfield is
        // added again.
        _tfieldList.removeAllElements();
    } //-- void removeAllTfield() 

    /**
     * Method removeTfield
     * 
     * @param index
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield removeTfield(int index)
    {
        // The entry is read before it is removed so it can be returned. Both Vector calls throw
        // for an index outside 0..size-1, and later entries shift down by one.
        Object obj = _tfieldList.elementAt(index);
        _tfieldList.removeElementAt(index);
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) obj;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield removeTfield(int) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        // No check is made, so null and empty values are stored as given.
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vTfield
     */
    public void setTfield(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield vTfield)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _tfieldList.size()) {
            // A negative index is rejected here, before it reaches the Vector.
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without changing the count; Vector.setElementAt itself
        // requires an index below the current size.
        _tfieldList.setElementAt(vTfield, index);
    } //-- void setTfield(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield) 

    /**
     * 
     * 
     * @param tfieldArray
     */
    public void setTfield(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield[] tfieldArray)
    {
        //-- copy array
        _tfieldList.removeAllElements();
        // The list is cleared first, so this replaces the contents rather than merging them.
        // Elements are copied one by one, so later changes to the array do not reach the list. A
        // null array throws NullPointerException after the list has already been emptied.
        for (int i = 0; i < tfieldArray.length; i++) {
            _tfieldList.addElement(tfieldArray[i]);
        }
    } //-- void setTfield(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target unmarshal(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        // Castor builds a new Target from the reader using TargetDescriptor, setting the name
        // attribute and appending each tfield child. The cast is needed because
        // Unmarshaller.unmarshal returns Object.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target.class, reader);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        // A fresh Validator is made on each call and checks this object against the rules its
        // descriptor registers, including the minimum of one tfield.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
