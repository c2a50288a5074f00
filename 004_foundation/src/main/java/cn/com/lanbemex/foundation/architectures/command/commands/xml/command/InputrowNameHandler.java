package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Class InputrowNameHandler.
 */
class InputrowNameHandler extends org.exolab.castor.xml.XMLFieldHandler {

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

InputrowNameHandler(InputrowDescriptor descriptor) {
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
// The object must be an Inputrow, or ClassCastException is thrown.
Inputrow target = (Inputrow) object;
return target.getName();
}


/**
 * Method newInstance.
 * 
 * @param parent
 * @return the new instance
 */
public java.lang.Object newInstance(java.lang.Object parent) {
// Null because the name comes from the attribute text.
return null;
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
target.setName( (java.lang.String) value);
} catch (java.lang.Exception ex) {
// Casting and setting errors become IllegalStateException carrying the original message.
throw new IllegalStateException(ex.toString());
}
}

}
