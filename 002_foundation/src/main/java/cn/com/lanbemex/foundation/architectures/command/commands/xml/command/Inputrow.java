/*
 * Holds one record of a data set as an ordered list of Inputfield objects plus a name, and moves
 * it to and from XML with the Castor marshaller, unmarshaller and validator. Callers build the
 * record through the add, set and remove methods, then call marshal, or rebuild it from a Reader
 * with unmarshal. The field list is the only shared state, and every accessor reads or changes it
 * in place.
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

/**
 * 数据集中一条记录
 */
public class Inputrow implements Serializable {
	private static final long serialVersionUID = -797433010244369203L;

	/**
	 * Keeps the fields in insertion order; that order is the order the accessors index by and
	 * enumerate in.
	 */
	private Vector _inputfieldList = new Vector();

	private String _name;

	public Inputrow() {
	}

	public void addInputfield(Inputfield vInputfield)
			throws IndexOutOfBoundsException {
		_inputfieldList.addElement(vInputfield);
	}

	public void addInputfield(int index, Inputfield vInputfield)
			throws IndexOutOfBoundsException {
		// Inserting shifts later fields up by one: [a, b] with index 1 and c gives [a, c, b];
		// index equal to the size appends.
		_inputfieldList.insertElementAt(vInputfield, index);
	}

	public Enumeration enumerateInputfield() {
		// The Enumeration walks the live Vector, so fields added or removed while it is in use
		// show up in it.
		return _inputfieldList.elements();
	}

	public Inputfield getInputfield(int index)
			throws IndexOutOfBoundsException {
		// A negative index is rejected here; an index past the last field fails inside elementAt,
		// which also throws an IndexOutOfBoundsException subtype.
		if ((index < 0) || (index > _inputfieldList.size()))
			throw new IndexOutOfBoundsException();
		return (Inputfield) _inputfieldList.elementAt(index);
	}

	public Inputfield[] getInputfield() {
		int size = _inputfieldList.size();
		Inputfield[] mArray = new Inputfield[size];
		for (int index = 0; index < size; index++) {
			// Copies the references into a new array, so reordering or replacing array slots
			// leaves the record unchanged.
			mArray[index] = (Inputfield) _inputfieldList.elementAt(index);
		}
		return mArray;
	}

	public int getInputfieldCount() {
		return _inputfieldList.size();
	}

	public String getName() {
		return _name;
	}

	public boolean isValid() {
		try {
			// Turns the exception from validate into a boolean, so callers can test a record
			// without handling ValidationException.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void removeAllInputfield() {
		_inputfieldList.removeAllElements();
	}

	public Inputfield removeInputfield(int index) {
		// The field is read before it is removed, so it can still be returned after later fields
		// shift down.
		Object obj = _inputfieldList.elementAt(index);
		_inputfieldList.removeElementAt(index);
		return (Inputfield) obj;
	}

	public void setInputfield(int index, Inputfield vInputfield)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _inputfieldList.size()))
			throw new IndexOutOfBoundsException();
		_inputfieldList.setElementAt(vInputfield, index);
	}

	public void setInputfield(Inputfield[] inputfieldArray) {
		// Replaces the whole list; an empty array leaves the record with no fields.
		_inputfieldList.removeAllElements();
		for (int i = 0; i < inputfieldArray.length; i++) {
			_inputfieldList.addElement(inputfieldArray[i]);
		}
	}

	public void setName(String name) {
		_name = name;
	}

	public static Inputrow unmarshal(Reader reader)
			throws MarshalException, ValidationException {
		// Castor builds the object from the XML read from the reader, and the result is cast to
		// Inputrow.
		return (Inputrow) Unmarshaller.unmarshal(Inputrow.class, reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
