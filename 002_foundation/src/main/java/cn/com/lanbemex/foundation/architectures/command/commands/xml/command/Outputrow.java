/*
 * Models one output record as a named, ordered list of Outputfield values, nested under
 * Outputdataset in the command's XML output. Castor does the XML work: marshal writes the record
 * to a Writer or SAX ContentHandler, unmarshal builds one from a Reader, and validate checks it.
 * The add, set and remove methods change the field list in place, and that list is the only state
 * they share.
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
public class Outputrow implements Serializable {
	private static final long serialVersionUID = 9001261727617969365L;

	/**
	 * Fields keep their insertion order, which is how index-based access and the XML output order
	 * them.
	 */
	private Vector _outputfieldList = new Vector();

	private String _name;

	public Outputrow() {
	}

	public void addOutputfield(Outputfield vOutputfield)
			throws IndexOutOfBoundsException {
		_outputfieldList.addElement(vOutputfield);
	}

	public void addOutputfield(int index, Outputfield vOutputfield)
			throws IndexOutOfBoundsException {
		// Moves the field at the index and any after it up one place; [f0, f1] with index 1 and g
		// becomes [f0, g, f1].
		_outputfieldList.insertElementAt(vOutputfield, index);
	}

	public Enumeration enumerateOutputfield() {
		// The returned Enumeration is backed by the Vector itself, so it reflects changes made
		// while it is used.
		return _outputfieldList.elements();
	}

	public String getName() {
		return _name;
	}

	public Outputfield getOutputfield(int index)
			throws IndexOutOfBoundsException {
		// Negative indexes are refused here; indexes at or past the field count fail in elementAt,
		// which throws an IndexOutOfBoundsException subtype.
		if ((index < 0) || (index > _outputfieldList.size()))
			throw new IndexOutOfBoundsException();
		return (Outputfield) _outputfieldList.elementAt(index);
	}

	public Outputfield[] getOutputfield() {
		int size = _outputfieldList.size();
		Outputfield[] mArray = new Outputfield[size];
		for (int index = 0; index < size; index++) {
			// The new array holds the same Outputfield references, so changing a field object
			// through it changes this record too.
			mArray[index] = (Outputfield) _outputfieldList.elementAt(index);
		}
		return mArray;
	}

	public int getOutputfieldCount() {
		return _outputfieldList.size();
	}

	public boolean isValid() {
		try {
			// Reports failure as false instead of letting the ValidationException from validate
			// reach the caller.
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
		// Sends the record to the handler as SAX events instead of writing text, so the caller
		// controls where the XML goes.
		Marshaller.marshal(this, handler);
	}

	public void removeAllOutputfield() {
		_outputfieldList.removeAllElements();
	}

	public Outputfield removeOutputfield(int index) {
		// Keeps the element before removal so it can be returned after the later fields shift
		// down.
		Object obj = _outputfieldList.elementAt(index);
		_outputfieldList.removeElementAt(index);
		return (Outputfield) obj;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setOutputfield(int index, Outputfield vOutputfield)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _outputfieldList.size()))
			throw new IndexOutOfBoundsException();
		_outputfieldList.setElementAt(vOutputfield, index);
	}

	public void setOutputfield(Outputfield[] outputfieldArray) {
		// Old fields are cleared before the new ones are copied in, so none remain after the call.
		_outputfieldList.removeAllElements();
		for (int i = 0; i < outputfieldArray.length; i++) {
			_outputfieldList.addElement(outputfieldArray[i]);
		}
	}

	public static Outputrow unmarshal(Reader reader)
			throws MarshalException, ValidationException {
		return (Outputrow) Unmarshaller.unmarshal(Outputrow.class, reader);
	}

	public void validate() throws ValidationException {
		// The Castor validator checks this record and its nested fields, throwing
		// ValidationException on a failed check.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
