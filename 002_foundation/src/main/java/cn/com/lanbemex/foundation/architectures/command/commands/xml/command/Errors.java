/*
 * Keeps an ordered list of Error elements in a Vector and exposes it in the shape Castor's XML
 * binding uses: appending and indexed add, get, set and remove, a whole-array getter and setter,
 * an enumeration, plus marshal, unmarshal and validate. The array getter copies the list into a
 * fresh array, while the enumeration reads the live Vector.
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

public class Errors implements Serializable {

    private static final long serialVersionUID = 5041130163469735123L;

    /**
     * Only the constructor assigns it, so every accessor below uses it without a null check.
     */
    private Vector _errorList;

    public Errors() {
        super();
        _errorList = new Vector();
    }

    public void addError(Error vError) throws IndexOutOfBoundsException {
        _errorList.addElement(vError);
    }

    /**
     * Inserts before the element at index and shifts later ones up; index may equal
     * getErrorCount() to append, for example inserting at 2 in a list of two.
     */
    public void addError(int index, Error vError) throws IndexOutOfBoundsException {
        _errorList.insertElementAt(vError, index);
    }

    public Enumeration enumerateError() {
        return _errorList.elements();
    }

    public Error getError(int index) throws IndexOutOfBoundsException {
        // Negative indexes and those above the size fail here; an index equal to the size passes
        // this check and the Vector's elementAt throws instead.
        if ((index < 0) || (index > _errorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Error) _errorList.elementAt(index);
    }

    public Error[] getError() {
        int size = _errorList.size();
        // A new array each call, so changing it does not change the list; an empty list gives a
        // zero-length array.
        Error[] mArray = new Error[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Error) _errorList.elementAt(index);
        }
        return mArray;
    }

    public int getErrorCount() {
        return _errorList.size();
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

    public void removeAllError() {
        _errorList.removeAllElements();
    }

    /**
     * The Vector's elementAt performs the bounds check, so an invalid index throws before anything
     * is removed.
     */
    public Error removeError(int index) {
        Object obj = _errorList.elementAt(index);
        _errorList.removeElementAt(index);
        return (Error) obj;
    }

    public void setError(int index, Error vError) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _errorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _errorList.setElementAt(vError, index);
    }

    /**
     * Clears first, so the list ends up holding exactly the array's elements in order; a null
     * array throws NullPointerException after the list has already been emptied.
     */
    public void setError(Error[] errorArray) {
        _errorList.removeAllElements();
        for (int i = 0; i < errorArray.length; i++) {
            _errorList.addElement(errorArray[i]);
        }
    }

    public static Errors unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (Errors) Unmarshaller.unmarshal(Errors.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
