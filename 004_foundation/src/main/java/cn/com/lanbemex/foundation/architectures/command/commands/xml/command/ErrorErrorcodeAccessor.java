/*
 * Castor field handler that reads and writes the errorcode string of an Error; its constructor
 * stores the ErrorDescriptor it was built for.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import org.exolab.castor.xml.XMLFieldHandler;

class ErrorErrorcodeAccessor extends XMLFieldHandler {
	  private final ErrorDescriptor owner;

	  ErrorErrorcodeAccessor(ErrorDescriptor owner) {
	    this.owner = owner;
	  }

	  public Object getValue(Object object)
	      throws IllegalStateException {
	    Error target = (Error) object;
	    return target.getErrorcode();
	  }

	  public void setValue(Object object, Object value)
	      throws IllegalStateException, IllegalArgumentException {
	    // A wrong target or non-String value fails a cast here and is rethrown as
	    // IllegalStateException carrying only the exception's text.
	    try {
	      Error target = (Error) object;
	      target.setErrorcode((java.lang.String) value);
	    } catch (Exception ex) {
	      throw new IllegalStateException(ex.toString());
	    }
	  }

	  public Object newInstance(Object parent) {
	    return null;
	  }
	}
