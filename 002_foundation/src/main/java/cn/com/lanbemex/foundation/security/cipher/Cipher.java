/*
 * Abstract symmetric cipher that holds a key size; a string key is folded into bytes by makeKey
 * and passed to the subclass's setKey(byte[]).
 */
package cn.com.lanbemex.foundation.security.cipher;

/**
 * 对称密钥密码。 <t> 密钥。 <t> 密钥长度。 <t> 添加密钥。 <t> 变换。 </li>
 * </p>
 */
public abstract class Cipher extends CryptoUtils {

	public int keySize;

	public Cipher(int keySize) {
		this.keySize = keySize;
	}

	public int keySize() {
		return keySize;
	}

	public abstract void setKey(byte[] bytes);

	public void setKey(String key) {
		setKey(makeKey(key));
	}

	/**
	 * A keySize of 0 sizes the key to the string; otherwise chars XOR cyclically into keySize
	 * bytes, e.g. "abc" with keySize 2 gives {'a'^'c', 'b'}.
	 */
	public byte makeKey(String key)[] {
		byte k[];
		if (keySize == 0) {
			k = new byte[key.length()];
		} else {
			k = new byte[keySize];
		}
		for (int i = 0; i < k.length; ++i)
			k[i] = 0;
		for (int i = 0, j = 0; i < key.length(); ++i, j = (j + 1) % k.length)
			k[j] ^= key.charAt(i);

		return k;
	}

}
