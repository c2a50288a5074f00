package cn.com.lanbemex.foundation.security.cipher;

import javax.crypto.spec.SecretKeySpec;

/**
 * DES块分组密码:8字节密钥,8字节块(ECB单块,无填充),由JDK的DES实现完成。
 */
public class DESCipher extends BlockCipher {
    private javax.crypto.Cipher enc;
    private javax.crypto.Cipher dec;

    public DESCipher( byte[] key ) {
        super( 8, 8 );
        setKey( key );
    }

    public void setKey( byte[] key ) {
        try {
            // Only the first 8 key bytes are used. A shorter key fails here and surfaces as
            // IllegalArgumentException.
            SecretKeySpec k = new SecretKeySpec( key, 0, 8, "DES" );
            // Separate instances per direction, so encrypt and decrypt never re-initialise a
            // Cipher.
            enc = javax.crypto.Cipher.getInstance( "DES/ECB/NoPadding" );
            enc.init( javax.crypto.Cipher.ENCRYPT_MODE, k );
            dec = javax.crypto.Cipher.getInstance( "DES/ECB/NoPadding" );
            dec.init( javax.crypto.Cipher.DECRYPT_MODE, k );
        } catch( Exception e ) {
            throw new IllegalArgumentException( "DES密钥无效:" + e.getMessage() );
        }
    }

    public void encrypt( byte[] input, int inOff, byte[] output, int outOff ) {
        run( enc, input, inOff, output, outOff );
    }

    public void decrypt( byte[] input, int inOff, byte[] output, int outOff ) {
        run( dec, input, inOff, output, outOff );
    }

    private static void run( javax.crypto.Cipher c, byte[] input, int inOff, byte[] output, int outOff ) {
        try {
            // Processes exactly 8 bytes from inOff. output needs 8 bytes of room at outOff.
            // Failures keep only the message.
            c.doFinal( input, inOff, 8, output, outOff );
        } catch( Exception e ) {
            throw new IllegalStateException( e.getMessage() );
        }
    }
}
