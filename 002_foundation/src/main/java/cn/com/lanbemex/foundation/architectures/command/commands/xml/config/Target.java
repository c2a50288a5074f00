package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class Target.
 */
public class Target implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _name
	 */
	private java.lang.String _name;

	/**
	 * tfield -映射字段
	 * 
	 */
	private java.util.Vector _tfieldList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Target() {
		super();
		// Only the field list is set up here. The name stays null until setName or unmarshalling
		// sets it.
		this._tfieldList = new java.util.Vector();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addTfield
	 * 
	 * 
	 * 
	 * @param vTfield
	 */
	public void addTfield(final Tfield vTfield)
			throws java.lang.IndexOutOfBoundsException {
		this._tfieldList.addElement(vTfield);
	}

	/**
	 * Method addTfield
	 * 
	 * 
	 * 
	 * @param index
	 * @param vTfield
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTfield(final int index, final Tfield vTfield)
			throws java.lang.IndexOutOfBoundsException {
		// Later fields shift up by one. For example, inserting at 2 in a list of four moves
		// elements 2 and 3 to 3 and 4. An index equal to the size appends.
		this._tfieldList.insertElementAt(vTfield, index);
	}

	/**
	 * Method enumerateTfield
	 * 
	 * 
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateTfield() {
		// The Enumeration is backed by the live Vector, so changes made during a walk are visible.
		return this._tfieldList.elements();
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}

	/**
	 * Method getTfield
	 * 
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public Tfield getTfield(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._tfieldList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (Tfield) this._tfieldList.elementAt(index);
	}

	/**
	 * Method getTfield
	 * 
	 * 
	 * 
	 * @return this collection as an Array
	 */
	public Tfield[] getTfield() {
		final int size = this._tfieldList.size();
		final Tfield[] mArray = new Tfield[size];
		// A fresh array is built in list order on every call, so it is detached from the list
		// after return.
		for (int index = 0; index < size; index++) {
			mArray[index] = (Tfield) this._tfieldList.elementAt(index);
		}
		return mArray;
	}

	/**
	 * Method getTfieldCount
	 * 
	 * 
	 * 
	 * @return the size of this collection
	 */
	public int getTfieldCount() {
		return this._tfieldList.size();
	}

	/**
	 * Method isValid
	 * 
	 * 
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A schema failure yields false and the cause is discarded.
			this.validate();
		} catch (final ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 *             when objects contained within this class were not
	 *             [re]created using an unmarshaller and contain illegal values
	 *             for marshalling.
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshalling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws MarshalException
	 *             when objects contained within this class were not
	 *             [re]created using an unmarshaller and contain illegal values
	 *             for marshalling.
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAllTfield
	 */
	public void removeAllTfield() {
		this._tfieldList.removeAllElements();
	}

	/**
	 * Method removeTfield
	 * 
	 * 
	 * 
	 * @param index
	 */
	public Tfield removeTfield(final int index) {
		// The element is read first so it can be returned. An invalid index throws before anything
		// is removed.
		final java.lang.Object obj = this._tfieldList.elementAt(index);
		this._tfieldList.removeElementAt(index);
		return (Tfield) obj;
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		// No check is made, so null is accepted and clears the name.
		this._name = name;
	}

	/**
	 * Method setTfield
	 * 
	 * 
	 * 
	 * @param index
	 * @param vTfield
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTfield(final int index, final Tfield vTfield)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._tfieldList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._tfieldList.setElementAt(vTfield, index);
	}

	/**
	 * Method setTfield
	 * 
	 * 
	 * 
	 * @param tfieldArray
	 */
	public void setTfield(final Tfield[] tfieldArray) {
		// -- copy array
		this._tfieldList.removeAllElements();
		// The list is cleared before copying, so a null array empties the list and then throws.
		// Null entries are kept.
		for (int i = 0; i < tfieldArray.length; i++) {
			this._tfieldList.addElement(tfieldArray[i]);
		}
	}

	/**
	 * Method unmarshal
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static Target unmarshal(final java.io.Reader reader)
			throws MarshalException,
			ValidationException {
		// The cast depends on Target.class being passed as the target type. Other roots fail
		// inside the unmarshaller.
		return (Target) Unmarshaller.unmarshal(Target.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

	private static final long serialVersionUID = -3838692561627788756L;
}
