package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

// this exception is thrown if one token is not found according to the tokenNo
public class TokenNotFoundException extends Exception {
	/**
	 * A fixed serial ID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -3201647682071951452L;
}
