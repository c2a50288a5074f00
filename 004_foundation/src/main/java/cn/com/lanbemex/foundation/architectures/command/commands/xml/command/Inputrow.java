package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import org.xml.sax.ContentHandler;

/**
 * Class Inputrow.
 */
public class Inputrow implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/
	private java.lang.String name;

	/**
	 * Holds Inputfield objects in document order; created in the constructor and never replaced,
	 * so never null.
	 */
	private java.util.Vector inputfields;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Inputrow() {
		super();
		// An empty list from the start lets the count, array and enumeration methods work before
		// any field is added.
		this.inputfields = new Vector();
	}

	// -----------/
	// - Methods -
	// -----------/


	/**
	 * 
	 * 
	 * @param index
	 * @param vInputfield
	 * @throws IndexOutOfBoundsException
	 */
	public void addInputfield(int index, Inputfield vInputfield) throws java.lang.IndexOutOfBoundsException {
		// Index may range from 0 to the current size; inserting at size appends and later fields
		// shift up by one.
		inputfields.insertElementAt(vInputfield, index);
	}

	/**
	 * 
	 * 
	 * @param vInputfield
	 * @throws IndexOutOfBoundsException
	 */
	public void addInputfield(Inputfield vInputfield) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, keeping fields in the order they are added.
		inputfields.addElement(vInputfield);
	}

	/**
	 * Cache for the Class object of Inputrow, filled lazily by unmarshal.
	 */
	static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow;


	/**
	 * Looks a class up by name; a missing class becomes a NoClassDefFoundError.
	 */
	static java.lang.Class class$(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Method enumerateInputfield.
	 * 
	 * @return the Object value of Element
	 */
	public java.util.Enumeration enumerateInputfield() {
		// The enumeration is backed by the live Vector, so changes during iteration show up in it.
		return inputfields.elements();
	}

	/**
	 * Returns the value of field 'inputfield'.
	 * 
	 * @return the value of field 'inputfield'.
	 */
	public Inputfield[] getInputfield() {
		// Copies into a new array of exact size; no fields give a zero-length array, not null.
		int size = inputfields.size();
		Inputfield[] mArray = new Inputfield[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Inputfield) inputfields.elementAt(index);
		}
		return mArray;
	}

	/**
	 * 
	 * 
	 * @param index
	 */
	public Inputfield getInputfield(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > inputfields.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Vector.elementAt throws ArrayIndexOutOfBoundsException for any index not below the size.
		return (Inputfield) inputfields.elementAt(index);
	}

	/**
	 * Method getInputfieldCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputfieldCount() {
		return inputfields.size();
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'name'.
	 */
	public java.lang.String getName() {
		return this.name;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns a validation exception into false; the message is dropped.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// The marshaller uses the descriptor for this class to pick element and attribute names.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAllInputfield.
	 */
	public void removeAllInputfield() {
		// Empties the list but keeps the same Vector.
		inputfields.removeAllElements();
	}

	/**
	 * 
	 * 
	 * @param index
	 */
	public Inputfield removeInputfield(int index) {
		// Reads first so the removed field can be returned; an index outside 0 to size minus 1
		// throws from Vector.
		Object obj = inputfields.elementAt(index);
		inputfields.removeElementAt(index);
		return (Inputfield) obj;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vInputfield
	 * @throws IndexOutOfBoundsException
	 */
	public void setInputfield(int index, Inputfield vInputfield) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > inputfields.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Vector.setElementAt throws unless the index is below the current size.
		inputfields.setElementAt(vInputfield, index);
	}

	/**
	 * 
	 * 
	 * @param inputfieldArray
	 */
	public void setInputfield(Inputfield[] inputfieldArray) {
		// -- copy array
		inputfields.removeAllElements();
		for (int i = 0; i < inputfieldArray.length; i++) {
			// References are copied, so the fields are shared with the caller's array.
			inputfields.addElement(inputfieldArray[i]);
		}
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(java.lang.String name) {
		this.name = name;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow
	 * @throws MarshalException if unmarshaling fails
	 * @throws ValidationException if the result is an
	 *         invalid instance according to the schema
	 */
	public static cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow unmarshal(Reader reader) throws MarshalException, ValidationException {
		// Resolves and caches the Class object on first call, then passes it to the unmarshaller.
		return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow) Unmarshaller
				.unmarshal((class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow == null) ? (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow"))
						: class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputrow, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an
	 *         invalid instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator per call checks this object against its descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
