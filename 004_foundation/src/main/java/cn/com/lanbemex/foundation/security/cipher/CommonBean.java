/*
 * Converts between byte arrays and lowercase hex text, two digits per byte.
 */
package cn.com.lanbemex.foundation.security.cipher;

/**
 * 公共参数类。
 */
public class CommonBean {
    /**
     * 将二进制数保存的缓冲区转换成16进制码字符串。
     *
     * @param b     二进制数缓冲区。
     *
     * @return  16进制码字符串。
     */
    public static String byte2hex( byte[] b ) {
        String  hs="";
        String  stmp="";

        for( int n = 0; n < b.length; n++ ) {
            // Masking with 0xFF maps negative bytes to 0–255, so -1 gives "ff"; 10 gives "a",
            // which the check below pads to "0a".
            stmp = ( Integer.toHexString( b[n] & 0XFF ) );
            if( stmp.length() == 1 ) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }

        return hs;
    }
    /**
     * 将16进制码字符串转换成二进制数保存的缓冲区。
     *
     * @param hex   16进制码字符串。
     *
     * @return  二进制数缓冲区。
     */
    public static byte[] hex2byte( String hex ) {
        Integer tmp;
        byte[]  bytes=null;
        int     len=0;

        // An odd trailing character is dropped; byteValue wraps "ff" (255) to -1.
        len = hex.length() / 2;
        bytes = new byte[len];
        for( int i = 0; i < len; i++ ) {
            tmp = Integer.valueOf( hex.substring( 2 * i, 2 * i + 2 ), 16 );
            bytes[i] = tmp.byteValue();
        }

        return bytes;
    }
}
