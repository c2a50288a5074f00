/*
 * Implements ISecurity with plain Base64: encrypt encodes, decrypt decodes, no key is used, and
 * both calls mark success. reset is empty because the object keeps no state between pool uses.
 */
package cn.com.lanbemex.foundation.security;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.util.Base64;

public class SimpleCrypt implements ISecurity,IObject {

	public SimpleCrypt() {
	}

	public SecurityResult decrypt(byte[] encryptedData) {
		SecurityResult result= new SecurityResult();
		result.setSuccess(true);
		result.setOutData(Base64.decode(encryptedData));
		return result;
	}

	public SecurityResult encrypt(byte[] inData) {
		SecurityResult result= new SecurityResult();
		result.setSuccess(true);
		result.setOutData(Base64.encode(inData));
		return result;
	}

	public void reset() {
	}

}
