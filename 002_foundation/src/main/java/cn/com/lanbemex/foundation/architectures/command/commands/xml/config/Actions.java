package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class Actions.
 */
public class Actions implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * mappingAction -命令配置
	 * 
	 */
	private java.util.Vector _mappingActionList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Actions() {
		super();
		// The list starts empty and is never replaced, so the accessors below can use it without a
		// null check. An empty Actions holds zero mapping actions.
		this._mappingActionList = new java.util.Vector();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addMappingAction
	 * 
	 * 
	 * 
	 * @param vMappingAction
	 */
	public void addMappingAction(final MappingAction vMappingAction)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, so document order is kept when marshalling.
		this._mappingActionList.addElement(vMappingAction);
	}

	/**
	 * Method addMappingAction
	 * 
	 * 
	 * 
	 * @param index
	 * @param vMappingAction
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMappingAction(final int index,
			final MappingAction vMappingAction)
			throws java.lang.IndexOutOfBoundsException {
		// Inserting shifts later elements up by one. For example, inserting at 1 in a list of
		// three makes the old element 1 become element 2. The index may equal the size, which
		// appends.
		this._mappingActionList.insertElementAt(vMappingAction, index);
	}

	/**
	 * Method enumerateMappingAction
	 * 
	 * 
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateMappingAction() {
		// The Enumeration reads the live Vector, so adding or removing during a walk changes what
		// it yields.
		return this._mappingActionList.elements();
	}

	/**
	 * Method getMappingAction
	 * 
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public MappingAction getMappingAction(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._mappingActionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (MappingAction) this._mappingActionList.elementAt(index);
	}

	/**
	 * Method getMappingAction
	 * 
	 * 
	 * 
	 * @return this collection as an Array
	 */
	public MappingAction[] getMappingAction() {
		final int size = this._mappingActionList.size();
		final MappingAction[] mArray = new MappingAction[size];
		for (int index = 0; index < size; index++) {
			// The array is filled from the live list in order, so later changes to the list do not
			// change the returned array, and changes to the array do not reach the list.
			mArray[index] = (MappingAction) this._mappingActionList
					.elementAt(index);
		}
		return mArray;
	}

	/**
	 * Method getMappingActionCount
	 * 
	 * 
	 * 
	 * @return the size of this collection
	 */
	public int getMappingActionCount() {
		return this._mappingActionList.size();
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
			// Any schema failure is folded into false, so the cause is lost. Call validate
			// directly to see it.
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
		// The marshaller is handed this object, so the element written is the one Actions maps to.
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
	 * Method removeAllMappingAction
	 */
	public void removeAllMappingAction() {
		this._mappingActionList.removeAllElements();
	}

	/**
	 * Method removeMappingAction
	 * 
	 * 
	 * 
	 * @param index
	 */
	public MappingAction removeMappingAction(final int index) {
		// The element is read before removal so it can be returned. A bad index throws from
		// elementAt before the list is changed.
		final java.lang.Object obj = this._mappingActionList.elementAt(index);
		this._mappingActionList.removeElementAt(index);
		return (MappingAction) obj;
	}

	/**
	 * Method setMappingAction
	 * 
	 * 
	 * 
	 * @param index
	 * @param vMappingAction
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setMappingAction(final int index,
			final MappingAction vMappingAction)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._mappingActionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._mappingActionList.setElementAt(vMappingAction, index);
	}

	/**
	 * Method setMappingAction
	 * 
	 * 
	 * 
	 * @param mappingActionArray
	 */
	public void setMappingAction(final MappingAction[] mappingActionArray) {
		// -- copy array
		this._mappingActionList.removeAllElements();
		// The old contents are cleared first, so a null array clears the list and then throws on
		// length. Null elements in the array are stored as given.
		for (int i = 0; i < mappingActionArray.length; i++) {
			this._mappingActionList.addElement(mappingActionArray[i]);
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
	public static Actions unmarshal(final java.io.Reader reader)
			throws MarshalException,
			ValidationException {
		// The cast holds only because Actions.class is passed as the target type. A reader whose
		// root element does not map to Actions fails inside the unmarshaller, not here.
		return (Actions) Unmarshaller.unmarshal(Actions.class, reader);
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

	private static final long serialVersionUID = -5784039544617486207L;
}
