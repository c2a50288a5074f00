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
 * Class Inputfieldset.
 */
public class Inputfieldset implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/
	private java.lang.String name;

	/**
	 * Holds Inputrow objects in document order; the Vector is created in the constructor and only
	 * emptied, never replaced, so it is never null.
	 */
	private java.util.Vector inputrows;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Inputfieldset() {
		super();
		// Start with an empty list so the count, array and enumeration methods work before any row
		// is added.
		this.inputrows = new Vector();
	}

	// -----------/
	// - Methods -
	// -----------/


	/**
	 * 
	 * 
	 * @param index
	 * @param vInputrow
	 * @throws IndexOutOfBoundsException
	 */
	public void addInputrow(int index, Inputrow vInputrow) throws java.lang.IndexOutOfBoundsException {
		// Index may range from 0 to the current size; inserting at size appends, and later rows
		// shift up by one.
		inputrows.insertElementAt(vInputrow, index);
	}

	/**
	 * 
	 * 
	 * @param vInputrow
	 * @throws IndexOutOfBoundsException
	 */
	public void addInputrow(Inputrow vInputrow) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, so rows keep the order in which they are added, as the unmarshaller
		// does one row per element.
		inputrows.addElement(vInputrow);
	}

	/**
	 * Cache for the Class object of Inputfieldset, filled lazily on first use by unmarshal.
	 */
	static java.lang.Class class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset;


	/**
	 * Looks a class up by name; a missing class becomes a NoClassDefFoundError, an Error that
	 * callers are not forced to catch.
	 */
	static java.lang.Class class$(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Method enumerateInputrow.
	 * 
	 * @return the Object value of Element
	 */
	public java.util.Enumeration enumerateInputrow() {
		// The enumeration reads the live Vector, so adding or removing rows while it is in use
		// changes what it returns.
		return inputrows.elements();
	}

	/**
	 * Returns the value of field 'inputrow'.
	 * 
	 * @return the value of field 'inputrow'.
	 */
	public Inputrow[] getInputrow() {
		// Copies into a new array of exact size; an empty list gives a zero-length array, not
		// null, and changing the array leaves the list as it was.
		int size = inputrows.size();
		Inputrow[] mArray = new Inputrow[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Inputrow) inputrows.elementAt(index);
		}
		return mArray;
	}

	/**
	 * 
	 * 
	 * @param index
	 */
	public Inputrow getInputrow(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > inputrows.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Vector.elementAt throws ArrayIndexOutOfBoundsException for any index not below the size.
		return (Inputrow) inputrows.elementAt(index);
	}

	/**
	 * Method getInputrowCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputrowCount() {
		return inputrows.size();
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
		// Turns the exception thrown by validate into a boolean result; the validation message is
		// not kept.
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
		// The marshaller looks up the descriptor for this class to decide element and attribute
		// names.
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
	 * Method removeAllInputrow.
	 */
	public void removeAllInputrow() {
		// Empties the list but keeps the Vector itself, so the count becomes zero.
		inputrows.removeAllElements();
	}

	/**
	 * 
	 * 
	 * @param index
	 */
	public Inputrow removeInputrow(int index) {
		// Reads before removing so the removed row can be returned; an index outside 0 to size
		// minus 1 throws from Vector.
		Object obj = inputrows.elementAt(index);
		inputrows.removeElementAt(index);
		return (Inputrow) obj;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vInputrow
	 * @throws IndexOutOfBoundsException
	 */
	public void setInputrow(int index, Inputrow vInputrow) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > inputrows.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces one row; Vector.setElementAt throws unless the index is below the current size.
		inputrows.setElementAt(vInputrow, index);
	}

	/**
	 * 
	 * 
	 * @param inputrowArray
	 */
	public void setInputrow(Inputrow[] inputrowArray) {
		// -- copy array
		inputrows.removeAllElements();
		for (int i = 0; i < inputrowArray.length; i++) {
			// Only references are copied, so the rows are shared with the caller's array.
			inputrows.addElement(inputrowArray[i]);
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
	 *         cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset
	 * @throws MarshalException if unmarshaling fails
	 * @throws ValidationException if the result is an
	 *         invalid instance according to the schema
	 */
	public static cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset unmarshal(Reader reader) throws MarshalException, ValidationException {
		// Resolves and caches the Class object on first call, then reuses it.
		return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset) Unmarshaller.unmarshal(
				(class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset == null) ? (class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset = class$("cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset"))
						: class$cn$com$jdls$foundation$architectures$command$commands$xml$command$Inputfieldset, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an
	 *         invalid instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator for each call; it checks this object against its descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
