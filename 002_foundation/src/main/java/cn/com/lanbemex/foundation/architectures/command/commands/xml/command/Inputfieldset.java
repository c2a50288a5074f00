/*
 * Models a named group of Inputrow children held in a Vector in insertion order, with the same
 * access pattern as Input one level up. Rows are added by appending or at an index, read through a
 * bounds-checked getter, a copying array getter or a live enumeration, and removed singly or all
 * at once. Castor's Marshaller, Unmarshaller and Validator handle XML output, input and checking.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.ContentHandler;

public class Inputfieldset implements Serializable {

    private static final long serialVersionUID = -8794670187331577777L;

    private String _name;

    /**
     * Only the constructor assigns it, so the row methods never see null.
     */
    private Vector _inputrowList;

    public Inputfieldset() {
        super();
        _inputrowList = new Vector();
    }

    public void addInputrow(Inputrow vInputrow) throws IndexOutOfBoundsException {
        _inputrowList.addElement(vInputrow);
    }

    /**
     * index may equal getInputrowCount() to append; rows at and after index move up by one.
     */
    public void addInputrow(int index, Inputrow vInputrow) throws IndexOutOfBoundsException {
        _inputrowList.insertElementAt(vInputrow, index);
    }

    /**
     * The enumeration reads the live Vector, not a copy.
     */
    public Enumeration enumerateInputrow() {
        return _inputrowList.elements();
    }

    public Inputrow getInputrow(int index) throws IndexOutOfBoundsException {
        // Negative indexes and those above the count fail here; an index equal to the count passes
        // and elementAt throws instead.
        if ((index < 0) || (index > _inputrowList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Inputrow) _inputrowList.elementAt(index);
    }

    public Inputrow[] getInputrow() {
        int size = _inputrowList.size();
        Inputrow[] mArray = new Inputrow[size];
        // Copies every row in list order into a new array; zero rows give a zero-length array.
        for (int index = 0; index < size; index++) {
            mArray[index] = (Inputrow) _inputrowList.elementAt(index);
        }
        return mArray;
    }

    public int getInputrowCount() {
        return _inputrowList.size();
    }

    public String getName() {
        return this._name;
    }

    /**
     * Only a ValidationException is turned into false; anything else thrown by validate
     * propagates.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void removeAllInputrow() {
        _inputrowList.removeAllElements();
    }

    /**
     * Reads before removing, so an out-of-range index throws while the list is still unchanged.
     */
    public Inputrow removeInputrow(int index) {
        Object obj = _inputrowList.elementAt(index);
        _inputrowList.removeElementAt(index);
        return (Inputrow) obj;
    }

    public void setInputrow(int index, Inputrow vInputrow) throws IndexOutOfBoundsException {
        // Same bounds rule as getInputrow; setElementAt throws for an index equal to the count.
        if ((index < 0) || (index > _inputrowList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _inputrowList.setElementAt(vInputrow, index);
    }

    /**
     * The array's elements, including any nulls, replace the current rows in order after the list
     * is cleared.
     */
    public void setInputrow(Inputrow[] inputrowArray) {
        _inputrowList.removeAllElements();
        for (int i = 0; i < inputrowArray.length; i++) {
            _inputrowList.addElement(inputrowArray[i]);
        }
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Builds a new Inputfieldset from XML rather than filling an existing one.
     */
    public static Inputfieldset unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (Inputfieldset) Unmarshaller.unmarshal(Inputfieldset.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
