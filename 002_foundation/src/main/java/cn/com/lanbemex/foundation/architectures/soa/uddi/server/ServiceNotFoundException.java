package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

// this exception is thrown if the service is not found
public class ServiceNotFoundException extends Exception {
	/**
	 * A fixed serial ID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1633044624130393054L;

}
