/*
 * Targets is the root container for a list of Target entries kept in order in a Vector. Callers
 * fill or edit it with the add, set and remove methods, and read it back as an Enumeration, as a
 * fresh array or by position. unmarshal builds a Targets from a reader and the marshal methods
 * write it back out, both through Castor and TargetsDescriptor. That descriptor's handler calls
 * getTarget and addTarget here, and each nested Target is then handled by its own descriptor.
 * validate and isValid check the whole tree against those descriptors.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import java.util.Vector;

/**
 * Class Targets.
 */
public class Targets implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _targetList
     */
    private java.util.Vector _targetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Targets() {
        super();
        // The list is created up front so every method can use it without a null check; a new
        // Targets has a count of zero and returns an empty array.
        _targetList = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTarget
     */
    public void addTarget(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target vTarget)
        throws java.lang.IndexOutOfBoundsException {
        // Vector.insertElementAt shifts later entries up by one and accepts any index from 0 to
        // the current size. For example, with 3 entries an index of 3 appends, while an index of 4
        // throws.
        _targetList.insertElementAt(vTarget, index);
    } //-- void addTarget(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) 

    /**
     * 
     * 
     * @param vTarget
     */
    public void addTarget(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target vTarget)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. TargetsDescriptor's handler calls this once per parsed target
        // element, so document order becomes list order.
        _targetList.addElement(vTarget);
    } //-- void addTarget(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) 

    /**
     * Method enumerateTarget
     */
    public java.util.Enumeration enumerateTarget()
    {
        // The Enumeration walks the live Vector, so changing the list while it is in use changes
        // what it yields.
        return _targetList.elements();
    } //-- java.util.Enumeration enumerateTarget() 

    /**
     * Method getTarget
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target[] getTarget()
    {
        // Copies into a new array sized to the current count, so changing the array later leaves
        // the list alone, though the Target objects are shared. Marshalling reads this array.
        int size = _targetList.size();
        cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target[] mArray = new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) _targetList.elementAt(index);
        }
        return mArray;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target[] getTarget() 

    /**
     * Method getTarget
     * 
     * @param index
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target getTarget(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _targetList.size()) {
            // A negative index is rejected here, before it reaches the Vector.
            throw new IndexOutOfBoundsException();
        }
        
        // The cast is needed because the Vector is untyped; entries that arrive through the typed
        // add and set methods are Target or null.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) _targetList.elementAt(index);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target getTarget(int) 

    /**
     * Method getTargetCount
     */
    public int getTargetCount()
    {
        return _targetList.size();
    } //-- int getTargetCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // A ValidationException from any level, such as an empty target list or a nested
            // Target with no tfield, turns into false here.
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
        // Castor writes the root targets element and, through the nested descriptors, every target
        // and tfield inside it. The throws clause allows ValidationException, so invalid content
        // can fail here.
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

    public void removeAllTarget()
    {
        // Empties the list in place; the Targets fails validation until at least one Target is
        // added again.
        _targetList.removeAllElements();
    } //-- void removeAllTarget() 

    /**
     * Method removeTarget
     * 
     * @param index
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target removeTarget(int index)
    {
        // The entry is read before it is removed so it can be returned. Both Vector calls throw
        // for an index outside 0..size-1, and later entries shift down by one.
        Object obj = _targetList.elementAt(index);
        _targetList.removeElementAt(index);
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) obj;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target removeTarget(int) 

    /**
     * 
     * 
     * @param index
     * @param vTarget
     */
    public void setTarget(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target vTarget)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _targetList.size()) {
            // A negative index is rejected here, before it reaches the Vector.
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without changing the count; Vector.setElementAt itself
        // requires an index below the current size.
        _targetList.setElementAt(vTarget, index);
    } //-- void setTarget(int, cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target) 

    /**
     * 
     * 
     * @param targetArray
     */
    public void setTarget(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target[] targetArray)
    {
        //-- copy array
        _targetList.removeAllElements();
        // The list is cleared first, so this replaces the contents rather than merging them.
        // Elements are copied one by one into the Vector. A null array throws NullPointerException
        // after the list has already been emptied.
        for (int i = 0; i < targetArray.length; i++) {
            _targetList.addElement(targetArray[i]);
        }
    } //-- void setTarget(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets unmarshal(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        // This is the usual entry point for reading a whole document: Castor builds the Targets
        // and every nested Target and Tfield from the reader. The cast is needed because
        // Unmarshaller.unmarshal returns Object.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets) Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets.class, reader);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        // A fresh Validator is made on each call and checks this object, including the rule that
        // at least one Target is present.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
