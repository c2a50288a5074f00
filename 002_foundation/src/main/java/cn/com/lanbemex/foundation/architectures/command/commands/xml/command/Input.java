/*
 * Models an input element with a name and an ordered list of Inputfieldset children stored in a
 * Vector. Callers build it with the add and set methods or get one from unmarshal, read it through
 * the indexed getter, the copying array getter or a live enumeration, and serialise it with
 * marshal. isValid wraps validate, which runs Castor's Validator over the object.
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

public class Input implements Serializable {

    private static final long serialVersionUID = 4021831088362600472L;

    private String _name;

    /**
     * Created in the constructor and never replaced; setInputfieldset(Inputfieldset[]) refills it
     * in place.
     */
    private Vector _inputfieldsetList;

    public Input() {
        super();
        _inputfieldsetList = new Vector();
    }

    public void addInputfieldset(Inputfieldset vInputfieldset) throws IndexOutOfBoundsException {
        _inputfieldsetList.addElement(vInputfieldset);
    }

    /**
     * Later elements shift up by one; index may equal getInputfieldsetCount() to append, and
     * anything larger or negative throws.
     */
    public void addInputfieldset(int index, Inputfieldset vInputfieldset) throws IndexOutOfBoundsException {
        _inputfieldsetList.insertElementAt(vInputfieldset, index);
    }

    /**
     * Reads the live Vector, so changes made to the list while enumerating show up in the
     * enumeration.
     */
    public Enumeration enumerateInputfieldset() {
        return _inputfieldsetList.elements();
    }

    public Inputfieldset getInputfieldset(int index) throws IndexOutOfBoundsException {
        // Negative indexes and those above the count fail here; an index equal to the count passes
        // and fails inside elementAt instead.
        if ((index < 0) || (index > _inputfieldsetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Inputfieldset) _inputfieldsetList.elementAt(index);
    }

    public Inputfieldset[] getInputfieldset() {
        int size = _inputfieldsetList.size();
        Inputfieldset[] mArray = new Inputfieldset[size];
        for (int index = 0; index < size; index++) {
            // For example, three children give a new three-element array in list order; later
            // changes to the list do not reach it.
            mArray[index] = (Inputfieldset) _inputfieldsetList.elementAt(index);
        }
        return mArray;
    }

    public int getInputfieldsetCount() {
        return _inputfieldsetList.size();
    }

    public String getName() {
        return this._name;
    }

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

    public void removeAllInputfieldset() {
        _inputfieldsetList.removeAllElements();
    }

    /**
     * Returns the removed child; an out-of-range index throws from elementAt before the list
     * changes.
     */
    public Inputfieldset removeInputfieldset(int index) {
        Object obj = _inputfieldsetList.elementAt(index);
        _inputfieldsetList.removeElementAt(index);
        return (Inputfieldset) obj;
    }

    public void setInputfieldset(int index, Inputfieldset vInputfieldset) throws IndexOutOfBoundsException {
        // Same bounds rule as getInputfieldset: an index equal to the count passes here and
        // setElementAt throws.
        if ((index < 0) || (index > _inputfieldsetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _inputfieldsetList.setElementAt(vInputfieldset, index);
    }

    public void setInputfieldset(Inputfieldset[] inputfieldsetArray) {
        // Clears before copying, so an empty array leaves the input with no children, and a null
        // array empties the list and then throws.
        _inputfieldsetList.removeAllElements();
        for (int i = 0; i < inputfieldsetArray.length; i++) {
            _inputfieldsetList.addElement(inputfieldsetArray[i]);
        }
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Builds a new Input from XML and leaves existing instances untouched.
     */
    public static Input unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (Input) Unmarshaller.unmarshal(Input.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
