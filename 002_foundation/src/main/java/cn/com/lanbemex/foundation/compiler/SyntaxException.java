/*
 * Checked exception caught around ExpressionParser.parse calls; it is built empty, from a message,
 * or from a wrapped cause.
 */
package cn.com.lanbemex.foundation.compiler;

public class SyntaxException extends Exception {

  private static final long serialVersionUID = -2499148732189503103L;

  public SyntaxException() {

	}

	public SyntaxException(Exception ex) {
		super(ex);
	}

	public SyntaxException(String s) {
		super(s);
	}
}
