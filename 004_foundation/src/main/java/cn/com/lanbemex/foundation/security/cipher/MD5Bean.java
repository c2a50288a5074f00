/*
 * Computes 16-byte MD5 digests of text or raw bytes with the standard MessageDigest, printing any
 * exception caught and returning null instead of throwing.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.security.MessageDigest;

/**
 * MD5密码类。
 */
public class MD5Bean {
    /**
     * 生成字符串的MD5摘要。
     *
     * @param s 字符串。
     *
     * @return  16字节的MD5摘要，出错时返回null。
     */
    public static byte[] getDigest( String s ) {
        String  notice="";
        byte[]  digest=null;

        try {
            // getBytes uses the platform default charset, so non-ASCII text can digest differently
            // across machines.
            byte[] b = s.getBytes();
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            md.update( b );

            // Each call builds its own MessageDigest instance, so no state is shared between
            // calls.
            digest = md.digest();
        } catch ( Exception e ) {
            notice = e.getMessage();
            System.out.println( notice );
        }

        return digest;
    }
    /**
     * 生成二进制缓冲区的MD5摘要。
     *
     * @param s 二进制缓冲区。
     *
     * @return  16字节的MD5摘要，出错时返回null。
     */
    public static byte[] getDigest( byte[] s ) {
        String  notice="";
        CommonBean  common=null;
        String  dValue="";
        byte[]  digest=null;

        try {
            common = new CommonBean();
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            md.update( s );

            digest = md.digest();
            dValue = CommonBean.byte2hex( digest );
        } catch ( Exception e ) {
            notice = e.getMessage();
            System.out.println( notice );
        }

        return digest;
    }
}
