package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class Targets.
 */
public class Targets implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * target -业务分类
	 * 
	 */
	private java.util.Vector _targetList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Targets() {
		super();
		// The list starts empty and is never replaced, so no accessor needs a null check. An empty
		// Targets holds zero targets.
		this._targetList = new java.util.Vector();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addTarget
	 * 
	 * 
	 * 
	 * @param vTarget
	 */
	public void addTarget(final Target vTarget)
			throws java.lang.IndexOutOfBoundsException {
		this._targetList.addElement(vTarget);
	}

	/**
	 * Method addTarget
	 * 
	 * 
	 * 
	 * @param index
	 * @param vTarget
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTarget(final int index, final Target vTarget)
			throws java.lang.IndexOutOfBoundsException {
		// Following elements move up by one place. An index equal to the size appends at the end.
		this._targetList.insertElementAt(vTarget, index);
	}

	/**
	 * Method enumerateTarget
	 * 
	 * 
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateTarget() {
		// The Enumeration reads the live Vector, so edits made during iteration affect it.
		return this._targetList.elements();
	}

	/**
	 * Method getTarget
	 * 
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public Target getTarget(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._targetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (Target) this._targetList.elementAt(index);
	}

	/**
	 * Method getTarget
	 * 
	 * 
	 * 
	 * @return this collection as an Array
	 */
	public Target[] getTarget() {
		final int size = this._targetList.size();
		final Target[] mArray = new Target[size];
		// A new array is built in list order on each call, so it does not follow later list
		// changes.
		for (int index = 0; index < size; index++) {
			mArray[index] = (Target) this._targetList.elementAt(index);
		}
		return mArray;
	}

	/**
	 * Method getTargetCount
	 * 
	 * 
	 * 
	 * @return the size of this collection
	 */
	public int getTargetCount() {
		return this._targetList.size();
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
			// Validation errors are reported only as false, and the exception detail is dropped.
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
	 * Method removeAllTarget
	 */
	public void removeAllTarget() {
		this._targetList.removeAllElements();
	}

	/**
	 * Method removeTarget
	 * 
	 * 
	 * 
	 * @param index
	 */
	public Target removeTarget(final int index) {
		// The element is captured before removal so it can be returned. An invalid index throws
		// without changing the list.
		final java.lang.Object obj = this._targetList.elementAt(index);
		this._targetList.removeElementAt(index);
		return (Target) obj;
	}

	/**
	 * Method setTarget
	 * 
	 * 
	 * 
	 * @param index
	 * @param vTarget
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTarget(final int index, final Target vTarget)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._targetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._targetList.setElementAt(vTarget, index);
	}

	/**
	 * Method setTarget
	 * 
	 * 
	 * 
	 * @param targetArray
	 */
	public void setTarget(final Target[] targetArray) {
		// -- copy array
		this._targetList.removeAllElements();
		// Clearing comes first, so a null array leaves the list empty before throwing. Null
		// elements are added as given.
		for (int i = 0; i < targetArray.length; i++) {
			this._targetList.addElement(targetArray[i]);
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
	public static Targets unmarshal(final java.io.Reader reader)
			throws MarshalException,
			ValidationException {
		// The cast is valid only because Targets.class is the requested type. A mismatched root
		// fails in the unmarshaller.
		return (Targets) Unmarshaller.unmarshal(Targets.class, reader);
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

	private static final long serialVersionUID = 6496384095141972110L;
}
