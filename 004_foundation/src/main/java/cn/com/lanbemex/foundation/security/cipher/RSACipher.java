/*
 * Performs textbook RSA on byte arrays with BigInteger. Input bytes are read as an unsigned
 * big-endian number, raised to e (Encrypt) or d (Decrypt) modulo n, and returned as minimal
 * big-endian bytes. The setters fill the shared fields, so setN plus setE or setD must run before
 * the matching call, or modPow gets null.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.math.BigInteger;

/**
 * RSA密码类。
 */
public class RSACipher {
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger modulus;
    private int rounds = 1;

    /**
     * 解密方法，使用私钥d。
     *
     * @param  buffInBytes  密文。
     *
     * @return  明文，去掉前导的0字节。
     */
    public byte[] Decrypt( byte[] buffInBytes ) {
        BigInteger  intMessage;
        BigInteger  encText;

        byte[] byteMessage = null;
        byte[] byw = null;
        byte[] buffOutBytes=null;

        // 前补0字节，保证按正数处理
        byw = new byte[buffInBytes.length + 1];
        // The extra leading 0 keeps BigInteger from reading a first byte of 0x80 or more as a
        // negative number.
        byw[0] = 0x00;
        for( int i = 0; i < buffInBytes.length; i++ ) {
            byw[i + 1] = buffInBytes[i];
        }

        intMessage = new BigInteger( byw );

        encText = intMessage.modPow( privateExponent, modulus );

        byteMessage = encText.toByteArray();

        // toByteArray prepends a 0 sign byte when the top bit is set, and that byte is removed
        // here; output length therefore varies and can be shorter than the modulus.
        if( byteMessage[0] != 0 ) {
            buffOutBytes = byteMessage;
        } else {
            buffOutBytes = new byte[byteMessage.length - 1];
            for( int i = 0; i < buffOutBytes.length; i++ )
                buffOutBytes[i] = byteMessage[i + 1];
        }

        return buffOutBytes;
    }

    /**
     * 加密方法，使用公钥e。
     *
     * @param buffInBytes   明文。
     *
     * @return  密文，去掉前导的0字节。
     */
    public byte[] Encrypt( byte[] buffInBytes ) {
        BigInteger  intMessage;
        BigInteger  encText;

        byte[] buffOutBytes=null;
        byte[] byteMessage = null;
        byte[] byw = null;

        // 前补0字节，保证按正数处理
        byw = new byte[buffInBytes.length + 1];
        byw[0] = 0x00;
        for( int i = 0; i < buffInBytes.length; i++ )
            byw[i + 1] = buffInBytes[i];

        intMessage = new BigInteger( byw );

        // Values not smaller than n would be reduced mod n and could not be recovered, so they are
        // rejected; e.g. a 32-byte modulus accepts at most 32 bytes whose value is below n.
        if( intMessage.compareTo( modulus ) >= 0 )
            throw new IllegalArgumentException( "明文必须小于模" );

        encText = intMessage.modPow( publicExponent, modulus );

        byteMessage = encText.toByteArray();

        if( byteMessage[0] != 0 ) {
            buffOutBytes = byteMessage;
        } else {
            buffOutBytes = new byte[byteMessage.length - 1];
            for( int i = 0; i < buffOutBytes.length; i++ )
                buffOutBytes[i] = byteMessage[i + 1];
        }

        return buffOutBytes;
    }

    /**
     * 设置私钥d。
     *
     * @param Dvalue 私钥，16进制字符串。
     */
    public void setD( String Dvalue ) {
        // Hex parsing throws NumberFormatException on non-hex text; setE and setN parse the same
        // way.
        privateExponent = new BigInteger( Dvalue, 16 );
    }

    /**
     * 设置私钥d。
     *
     * @param Dvalue 私钥。
     */
    public void setD( BigInteger Dvalue ) {
        privateExponent = Dvalue;
    }

    /**
     * 设置公钥e。
     *
     * @param Evalue 公钥，16进制字符串。
     */
    public void setE( String Evalue ) {
        publicExponent = new BigInteger( Evalue, 16 );
    }

    /**
     * 设置公钥e。
     *
     * @param Evalue 公钥。
     */
    public void setE( BigInteger Evalue ) {
        publicExponent = Evalue;
    }

    /**
     * 设置模。
     *
     * @param Nvalue 模，16进制字符串。
     */
    public void setN( String Nvalue ) {
        modulus = new BigInteger( Nvalue, 16 );
    }

    /**
     * 设置模。
     *
     * @param Nvalue 模。
     */
    public void setN( BigInteger Nvalue ) {
        modulus = Nvalue;
    }

    /**
     * 设置轮数，默认为1。
     *
     * @param r 轮数。
     */
    public void setRounds( int r ) {
        rounds = r;
    }
}
