package cn.com.lanbemex.foundation.security.cipher;

/**
 * 密码类的公共基类。
 */
public abstract class CryptoUtils {
}
