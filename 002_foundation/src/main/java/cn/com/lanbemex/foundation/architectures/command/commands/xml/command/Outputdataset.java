/*
 * Represents one named data set as an ordered list of Outputrow records and sits between Output,
 * which lists data sets, and Outputrow, which lists fields. Castor marshals it to XML, unmarshals
 * it from a Reader and validates it. Callers change the row list through the index-based add, set
 * and remove methods, and that list is the only state they share.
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

public class Outputdataset implements Serializable {
	private static final long serialVersionUID = 7224786998802473499L;

	/**
	 * Rows keep their insertion order, which is the order used for indexing, enumeration and the
	 * XML output.
	 */
	private Vector _outputrowList = new Vector();

	private String _name;

	public Outputdataset() {
	}

	public void addOutputrow(Outputrow vOutputrow)
			throws IndexOutOfBoundsException {
		_outputrowList.addElement(vOutputrow);
	}

	public void addOutputrow(int index, Outputrow vOutputrow)
			throws IndexOutOfBoundsException {
		// Later rows shift up one place; with rows [r0, r1], an insert at 2 appends, giving [r0,
		// r1, r2].
		_outputrowList.insertElementAt(vOutputrow, index);
	}

	public Enumeration enumerateOutputrow() {
		// Enumerates the live Vector, so rows changed during the walk are seen by it.
		return _outputrowList.elements();
	}

	public String getName() {
		return _name;
	}

	public Outputrow getOutputrow(int index)
			throws IndexOutOfBoundsException {
		// Indexes below zero are refused here; an index at or past the row count fails inside
		// elementAt with an IndexOutOfBoundsException subtype.
		if ((index < 0) || (index > _outputrowList.size()))
			throw new IndexOutOfBoundsException();
		return (Outputrow) _outputrowList.elementAt(index);
	}

	public Outputrow[] getOutputrow() {
		int size = _outputrowList.size();
		Outputrow[] mArray = new Outputrow[size];
		for (int index = 0; index < size; index++) {
			// Fills a new array of the current size with the same row references in list order; an
			// empty data set gives an empty array.
			mArray[index] = (Outputrow) _outputrowList.elementAt(index);
		}
		return mArray;
	}

	public int getOutputrowCount() {
		return _outputrowList.size();
	}

	public boolean isValid() {
		try {
			// Gives a boolean view of validate by treating a ValidationException as invalid.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		// Castor writes the data set, including its rows, as XML to the writer.
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void removeAllOutputrow() {
		_outputrowList.removeAllElements();
	}

	public Outputrow removeOutputrow(int index) {
		// The row is kept before removeElementAt so it can be returned after the later rows move
		// down.
		Object obj = _outputrowList.elementAt(index);
		_outputrowList.removeElementAt(index);
		return (Outputrow) obj;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setOutputrow(int index, Outputrow vOutputrow)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _outputrowList.size()))
			throw new IndexOutOfBoundsException();
		// Overwrites a row in place, with no shift and no change in size.
		_outputrowList.setElementAt(vOutputrow, index);
	}

	public void setOutputrow(Outputrow[] outputrowArray) {
		// Clears all rows before copying, so the array becomes the complete new row list.
		_outputrowList.removeAllElements();
		for (int i = 0; i < outputrowArray.length; i++) {
			_outputrowList.addElement(outputrowArray[i]);
		}
	}

	public static Outputdataset unmarshal(Reader reader)
			throws MarshalException, ValidationException {
		// Castor reads XML from the reader into a new object, which is cast to Outputdataset.
		return (Outputdataset) Unmarshaller.unmarshal(Outputdataset.class, reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
