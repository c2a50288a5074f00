package cn.com.lanbemex.foundation.compiler;

/**
 * Thrown by ExpressionParser.parse; callers here log it and fall back to 0 or false.
 */
public class SyntaxException extends Exception {
	/**
	 * Creates a new instance of SyntaxException.
	 */
	public SyntaxException() {
		super();
	}

	/**
	 * Creates a new instance of SyntaxException.
	 * @param exception
	 */
	public SyntaxException(Exception exception) {
		super(exception);
	}

	/**
	 * Creates a new instance of SyntaxException.
	 * @param s
	 */
	public SyntaxException(String s) {
		super(s);
	}
}
