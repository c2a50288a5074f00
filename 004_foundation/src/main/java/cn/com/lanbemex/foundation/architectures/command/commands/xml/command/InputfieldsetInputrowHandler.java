package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Class InputfieldsetInputrowHandler.
 */
class InputfieldsetInputrowHandler extends org.exolab.castor.xml.XMLFieldHandler {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/


/**
 * Field descriptor
 */
private final InputfieldsetDescriptor descriptor;

	// ----------------/
	// - Constructors -
	// ----------------/

InputfieldsetInputrowHandler(InputfieldsetDescriptor descriptor) {
super();
// The descriptor is stored for later use but nothing below reads it.
this.descriptor = descriptor;
}

	// -----------/
	// - Methods -
	// -----------/


/**
 * Method getValue.
 * 
 * @param object
 * @return the value of the field
 */
public java.lang.Object getValue(java.lang.Object object) 
throws IllegalStateException
{
Inputfieldset target = (Inputfieldset) object;
// Returns a fresh array copy of all rows for the marshaller.
return target.getInputrow();
}


/**
 * Method newInstance.
 * 
 * @param parent
 * @return the new instance
 */
public java.lang.Object newInstance(java.lang.Object parent) {
// Gives the unmarshaller an empty Inputrow to fill from each inputrow element.
return new Inputrow();
}


/**
 * Method setValue.
 * 
 * @param object
 * @param value
 */
public void setValue(java.lang.Object object, java.lang.Object value) 
throws IllegalStateException, IllegalArgumentException
{
try {
Inputfieldset target = (Inputfieldset) object;
// Appends rather than replaces, so each call adds one row at the end.
target.addInputrow( (Inputrow) value);
} catch (java.lang.Exception ex) {
// Errors, including a value that is not an Inputrow, become IllegalStateException.
throw new IllegalStateException(ex.toString());
}
}

}
