package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * Class InputfieldsetNameHandler.
 */
class InputfieldsetNameHandler extends org.exolab.castor.xml.XMLFieldHandler {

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

InputfieldsetNameHandler(InputfieldsetDescriptor descriptor) {
// The descriptor is stored but none of the methods below read it.
super();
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
// The object must be an Inputfieldset; any other type throws ClassCastException.
Inputfieldset target = (Inputfieldset) object;
return target.getName();
}


/**
 * Method newInstance.
 * 
 * @param parent
 * @return the new instance
 */
public java.lang.Object newInstance(java.lang.Object parent) {
// Null because the String name is taken from the attribute text.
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
Inputfieldset target = (Inputfieldset) object;
target.setName( (java.lang.String) value);
} catch (java.lang.Exception ex) {
// Casting and setting errors are rethrown as IllegalStateException with the original message text.
throw new IllegalStateException(ex.toString());
}
}

}
