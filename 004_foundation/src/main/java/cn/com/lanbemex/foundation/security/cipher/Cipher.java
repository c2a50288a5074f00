package cn.com.lanbemex.foundation.security.cipher;

/**
 * 密码类抽象类。
 */
public abstract class Cipher extends CryptoUtils {
    /**
     * Key length in bytes. 0 selects a variable-length key, sized from the key string in makeKey.
     */
    public int keySize;
    /**
     * 初始化密码类抽象类对象。
     *
     * @param keySize   密钥长度，单位为byte，为0时表示变长密钥。
     */
    public Cipher( int keySize ) {
        this.keySize = keySize;
    }
    /**
     * 取密钥长度。
     *
     * @return 密钥长度。
     */
    public int keySize() {
        return keySize;
    }
    /**
     * 将字符型转换成二进制类型密钥。
     *
     * @param keyStr    字符型密钥。
     *
     * @return  二进制型密钥，大小为keySize个byte。
     */
    public byte[] makeKey( String keyStr ) {
        byte[]  key;

        // A variable-length key takes one byte per char. A fixed key folds the whole string into
        // keySize bytes.
        if( keySize == 0 ) {   //变长密钥
            key = new byte[keyStr.length()];
        } else {    //固长密钥
            key = new byte[keySize];
        }

        for( int i = 0; i < key.length; i++ ) {
            key[i] = 0;
        }

        // XOR-folds the chars cyclically into the key, and only the low 8 bits of each char
        // survive the cast. Example with keySize 2 and "abc": key[0] = 'a' ^ 'c', key[1] = 'b'. An
        // empty string with keySize 0 gives an empty key, and the modulo never runs.
        for( int i = 0, j = 0; i < keyStr.length(); i++, j = ( j + 1 ) % key.length ) {
            key[j] ^= (byte)keyStr.charAt( i );
        }

        return key;
    }
    /**
     * 设置密钥，由所继承的子类完成。
     *
     * @param key   二进制型密钥。
     */
    public abstract void setKey( byte[] key );
    /**
     * 设置密钥。
     *
     * @param keyStr    字符型密钥。
     */
    public void setKey( String keyStr ) {
        setKey( makeKey( keyStr ) );
    }
}
