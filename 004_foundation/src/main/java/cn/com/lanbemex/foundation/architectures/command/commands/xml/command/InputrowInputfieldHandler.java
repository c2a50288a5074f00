package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Class InputrowInputfieldHandler.
 */
class InputrowInputfieldHandler extends org.exolab.castor.xml.XMLFieldHandler {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/


/**
 * Field descriptor
 */
private final InputrowDescriptor descriptor;

	// ----------------/
	// - Constructors -
	// ----------------/

InputrowInputfieldHandler(InputrowDescriptor descriptor) {
super();
// Stored, though no method below reads it.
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
Inputrow target = (Inputrow) object;
// Returns a fresh array copy of the row's fields.
return target.getInputfield();
}


/**
 * Method newInstance.
 * 
 * @param parent
 * @return the new instance
 */
public java.lang.Object newInstance(java.lang.Object parent) {
// Gives the unmarshaller an empty Inputfield to fill from each inputfield element.
return new Inputfield();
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
Inputrow target = (Inputrow) object;
// Appends, so each call adds one field at the end.
target.addInputfield( (Inputfield) value);
} catch (java.lang.Exception ex) {
// Errors, including a value that is not an Inputfield, become IllegalStateException.
throw new IllegalStateException(ex.toString());
}
}

}
