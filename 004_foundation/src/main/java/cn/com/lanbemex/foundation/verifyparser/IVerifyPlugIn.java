/*
 * Defines a plug-in contract that turns any data into a VerifyParseResult.
 */
package cn.com.lanbemex.foundation.verifyparser;

public interface IVerifyPlugIn {
	/**
	 * Accepts any Object, so each implementation must handle its own input types.
	 */
	public VerifyParseResult execute(Object data);
}
