/*
 * Castor field handler for the repeated error children of Errors; its constructor stores the
 * ErrorsDescriptor it was built for.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

class ErrorsErrorAccessor extends XMLFieldHandler {
	  private final ErrorsDescriptor owner;

	  ErrorsErrorAccessor(ErrorsDescriptor owner) {
	    this.owner = owner;
	  }

	  public Object getValue(Object object)
	      throws IllegalStateException {
	    Errors target = (Errors) object;
	    // getError returns a new array copied from the list, so changing the array leaves Errors
	    // unchanged.
	    return target.getError();
	  }

	  public void setValue(Object object, Object value)
	      throws IllegalStateException, IllegalArgumentException {
	    try {
	      Errors target = (Errors) object;
	      // Each call appends one Error, so three error elements unmarshal as three entries in
	      // document order.
	      target.addError((Error) value);
	    } catch (Exception ex) {
	      throw new IllegalStateException(ex.toString());
	    }
	  }

	  public Object newInstance(Object parent) {
	    return new Error();
	  }
	}
