/*
 * Holds the result of running a command as a named, ordered list of Outputdataset objects and
 * turns it into XML or rebuilds it from XML through Castor. Each Outputdataset holds Outputrow
 * records, so marshalling an Output writes the whole tree of data sets, rows and fields in one
 * call. Callers fill the list with the add and set methods before marshal or validate, or get a
 * filled object from unmarshal. The data set list is the only state shared by the accessors.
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
 * 执行命令输出XML格式
 */
public class Output implements Serializable {
	private static final long serialVersionUID = 9188182962046596266L;

	/**
	 * Data sets stay in the order they were added; index-based methods and the XML output follow
	 * this order.
	 */
	private Vector _outputdatasetList = new Vector();

	private String _name;

	public Output() {
	}

	public void addOutputdataset(Outputdataset vOutputdataset)
			throws IndexOutOfBoundsException {
		_outputdatasetList.addElement(vOutputdataset);
	}

	public void addOutputdataset(int index, Outputdataset vOutputdataset)
			throws IndexOutOfBoundsException {
		// An index equal to the current size appends; existing data sets at or after the index
		// move one place up, so [x, y] with index 0 and z becomes [z, x, y].
		_outputdatasetList.insertElementAt(vOutputdataset, index);
	}

	public Enumeration enumerateOutputdataset() {
		// Returns an Enumeration over the Vector itself, not over a snapshot, so changes made
		// during enumeration are visible.
		return _outputdatasetList.elements();
	}

	public String getName() {
		return _name;
	}

	public Outputdataset getOutputdataset(int index)
			throws IndexOutOfBoundsException {
		// Negative indexes fail here; indexes at or past the size fail in elementAt with an
		// IndexOutOfBoundsException subtype.
		if ((index < 0) || (index > _outputdatasetList.size()))
			throw new IndexOutOfBoundsException();
		return (Outputdataset) _outputdatasetList.elementAt(index);
	}

	public Outputdataset[] getOutputdataset() {
		int size = _outputdatasetList.size();
		Outputdataset[] mArray = new Outputdataset[size];
		for (int index = 0; index < size; index++) {
			// Each slot gets the same Outputdataset reference, so changes to a returned data set
			// change this Output too, though the array itself is separate.
			mArray[index] = (Outputdataset) _outputdatasetList.elementAt(index);
		}
		return mArray;
	}

	public int getOutputdatasetCount() {
		return _outputdatasetList.size();
	}

	public boolean isValid() {
		try {
			// Any ValidationException from validate becomes false; other runtime exceptions still
			// propagate.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		// Castor writes this object and its nested data sets to the writer as XML.
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void removeAllOutputdataset() {
		_outputdatasetList.removeAllElements();
	}

	public Outputdataset removeOutputdataset(int index) {
		// The element is read before removal so it can be returned after the later elements shift
		// down.
		Object obj = _outputdatasetList.elementAt(index);
		_outputdatasetList.removeElementAt(index);
		return (Outputdataset) obj;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setOutputdataset(int index, Outputdataset vOutputdataset)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _outputdatasetList.size()))
			throw new IndexOutOfBoundsException();
		_outputdatasetList.setElementAt(vOutputdataset, index);
	}

	public void setOutputdataset(Outputdataset[] outputdatasetArray) {
		// Clears first, then copies in array order, so afterwards the list holds exactly the
		// array's elements.
		_outputdatasetList.removeAllElements();
		for (int i = 0; i < outputdatasetArray.length; i++) {
			_outputdatasetList.addElement(outputdatasetArray[i]);
		}
	}

	public static Output unmarshal(Reader reader)
			throws MarshalException, ValidationException {
		return (Output) Unmarshaller.unmarshal(Output.class, reader);
	}

	public void validate() throws ValidationException {
		// A new Validator is created on each call, so validate keeps no state between calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
