/*
 * Holds the MappingAction entries of an actions element in one Vector and moves them to and from
 * XML through Castor. unmarshal builds an Actions whose list the handler in ActionsDescriptor
 * fills by calling addMappingAction once per mappingAction element. marshal writes the list back
 * out through the array form of getMappingAction. validate and isValid check the object against
 * the descriptor's rules, which require at least one mappingAction.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import java.util.Vector;

/**
 * Class Actions.
 */
public class Actions implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _mappingActionList
     */
    private java.util.Vector _mappingActionList;

      //----------------/
     //- Constructors -/
    //----------------/

    public Actions() {
        super();
        // The list exists from construction on, so every accessor works on an empty list. A new
        // Actions still fails validate until one action is added, since ActionsDescriptor sets
        // minOccurs to 1.
        _mappingActionList = new Vector();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMappingAction
     * 
     * @param vMappingAction
     */
    public void addMappingAction(
            final int index,
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction vMappingAction)
    throws java.lang.IndexOutOfBoundsException {
        // Later elements shift up by one. With 2 elements, index 2 appends and index 3 makes the
        // Vector throw ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
        _mappingActionList.insertElementAt(vMappingAction, index);
    }

    /**
     * Method addMappingAction
     * 
     * @param vMappingAction
     */
    public void addMappingAction(
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction vMappingAction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and the descriptor's handler calls this overload for each parsed
        // element, so file order is kept.
        _mappingActionList.addElement(vMappingAction);
    }

    /**
     * Method enumerateMappingAction
     * 
     * @return an Enumeration over all elements of this collection
     */
    public java.util.Enumeration enumerateMappingAction(
    ) {
        // The Enumeration walks the live Vector rather than a copy.
        return _mappingActionList.elements();
    }

    /**
     * Method getMappingAction
     * 
     * @param index
     * @return the value of the field
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction getMappingAction(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // Rejects a negative index before reading. elementAt itself also throws
        // ArrayIndexOutOfBoundsException for an index at or past the size.
        if ((index < 0) || (index > _mappingActionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction) _mappingActionList.elementAt(index);
    }

    /**
     * Method getMappingAction
     * 
     * @return the value of the field
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction[] getMappingAction(
    ) {
        // Copies the references into a new typed array, so reordering or replacing array slots
        // leaves the list untouched, though the MappingAction objects are shared. An empty list
        // gives a zero-length array.
        int size = _mappingActionList.size();
        cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction[] mArray = new cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction) _mappingActionList.elementAt(index);
        }
        return mArray;
    }

    /**
     * Method getMappingActionCount
     * 
     * @return the size of this collection
     */
    public int getMappingActionCount(
    ) {
        return _mappingActionList.size();
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false; any other exception from validate still
        // propagates.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws MarshalException, ValidationException {
        // Castor finds the field layout through ActionsDescriptor and emits the actions element
        // with one child per list entry.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void removeAllMappingAction(
    ) {
        // Afterwards the object fails validate until an action is added again.
        _mappingActionList.removeAllElements();
    }

    /**
     * Method removeMappingAction
     * 
     * @param index
     * @return the element removed from the collection
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction removeMappingAction(
            final int index) {
        // The element is read before removal so it can be returned. An out-of-range index throws
        // here, before anything is removed, which leaves the list unchanged.
        Object obj = _mappingActionList.elementAt(index);
        _mappingActionList.removeElementAt(index);
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction) obj;
    }

    /**
     * Method setMappingAction
     * 
     * @param index
     * @param vMappingAction
     */
    public void setMappingAction(
            final int index,
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction vMappingAction)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _mappingActionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place: no elements shift and the size stays the same.
        _mappingActionList.setElementAt(vMappingAction, index);
    }

    /**
     * Method setMappingAction
     * 
     * @param mappingActionArray
     */
    public void setMappingAction(
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction[] mappingActionArray) {
        //-- copy array
        _mappingActionList.removeAllElements();
        // The list is cleared first, so the array replaces the old contents instead of extending
        // them. An empty array leaves an empty list, which fails validate.
        for (int i = 0; i < mappingActionArray.length; i++) {
            _mappingActionList.addElement(mappingActionArray[i]);
        }
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     * @return the unmarshaled object
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // Castor creates the instance and fills its list through the descriptor's handler, and the
        // result is cast back to Actions.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions) Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions.class, reader);
    }

    /**
     * Method validate
     */
    public void validate(
    )
    throws ValidationException {
        // A new Validator is built on each call and applies the rules in ActionsDescriptor. For
        // example, zero mapping actions breaks the minOccurs of 1 and throws ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
