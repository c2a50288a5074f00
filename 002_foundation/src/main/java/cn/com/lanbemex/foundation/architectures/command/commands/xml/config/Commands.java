package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class Commands.
 */
public class Commands implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * commandMapping - 配置命令映射表
	 * 
	 */
	private java.util.Vector _commandMappingList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Commands() {
		super();
		// The list starts empty and is never replaced, so no accessor needs a null check. An empty
		// Commands holds zero command mappings.
		this._commandMappingList = new java.util.Vector();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addCommandMapping
	 * 
	 * 
	 * 
	 * @param vCommandMapping
	 */
	public void addCommandMapping(final CommandMapping vCommandMapping)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, keeping the order the mappings are marshalled in.
		this._commandMappingList.addElement(vCommandMapping);
	}

	/**
	 * Method addCommandMapping
	 * 
	 * 
	 * 
	 * @param index
	 * @param vCommandMapping
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addCommandMapping(final int index,
			final CommandMapping vCommandMapping)
			throws java.lang.IndexOutOfBoundsException {
		// Later elements shift up by one. For example, inserting at 0 in a list of two moves both
		// along. An index equal to the size appends.
		this._commandMappingList.insertElementAt(vCommandMapping, index);
	}

	/**
	 * Method enumerateCommandMapping
	 * 
	 * 
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateCommandMapping() {
		// The Enumeration is backed by the live Vector, so changes made while iterating show up in
		// it.
		return this._commandMappingList.elements();
	}

	/**
	 * Method getCommandMapping
	 * 
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public CommandMapping getCommandMapping(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._commandMappingList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (CommandMapping) this._commandMappingList.elementAt(index);
	}

	/**
	 * Method getCommandMapping
	 * 
	 * 
	 * 
	 * @return this collection as an Array
	 */
	public CommandMapping[] getCommandMapping() {
		final int size = this._commandMappingList.size();
		final CommandMapping[] mArray = new CommandMapping[size];
		// A new array is built on each call, in list order, so the caller's array and the list do
		// not share later changes.
		for (int index = 0; index < size; index++) {
			mArray[index] = (CommandMapping) this._commandMappingList
					.elementAt(index);
		}
		return mArray;
	}

	/**
	 * Method getCommandMappingCount
	 * 
	 * 
	 * 
	 * @return the size of this collection
	 */
	public int getCommandMappingCount() {
		return this._commandMappingList.size();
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
			// Any ValidationException becomes false, and its message is dropped.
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
	 * Method removeAllCommandMapping
	 */
	public void removeAllCommandMapping() {
		this._commandMappingList.removeAllElements();
	}

	/**
	 * Method removeCommandMapping
	 * 
	 * 
	 * 
	 * @param index
	 */
	public CommandMapping removeCommandMapping(final int index) {
		// The element is fetched before removal so it can be returned. A bad index throws from
		// elementAt, leaving the list unchanged.
		final java.lang.Object obj = this._commandMappingList.elementAt(index);
		this._commandMappingList.removeElementAt(index);
		return (CommandMapping) obj;
	}

	/**
	 * Method setCommandMapping
	 * 
	 * 
	 * 
	 * @param index
	 * @param vCommandMapping
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setCommandMapping(final int index,
			final CommandMapping vCommandMapping)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._commandMappingList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._commandMappingList.setElementAt(vCommandMapping, index);
	}

	/**
	 * Method setCommandMapping
	 * 
	 * 
	 * 
	 * @param commandMappingArray
	 */
	public void setCommandMapping(final CommandMapping[] commandMappingArray) {
		// -- copy array
		this._commandMappingList.removeAllElements();
		// The list is cleared before copying, so a null array leaves the list empty and then
		// throws. Null entries are copied as they are.
		for (int i = 0; i < commandMappingArray.length; i++) {
			this._commandMappingList.addElement(commandMappingArray[i]);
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
	public static Commands unmarshal(final java.io.Reader reader)
			throws MarshalException,
			ValidationException {
		// The cast is sound only because Commands.class is given as the target type. Input whose
		// root does not map to Commands fails inside the unmarshaller.
		return (Commands) Unmarshaller.unmarshal(Commands.class, reader);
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

	private static final long serialVersionUID = -1999496607037733034L;
}
