/*
 * Contract for encrypting and decrypting byte arrays, each returning a SecurityResult.
 */
package cn.com.lanbemex.foundation.security;

public interface ISecurity {
    public SecurityResult encrypt(byte[] srcData);
    public SecurityResult decrypt(byte[] srcData);

}
