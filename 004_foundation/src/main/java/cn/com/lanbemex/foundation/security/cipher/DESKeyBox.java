/*
 * Builds an 8-byte key from the MD5 digest of a random double's decimal text.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 生成DES密钥类。
 */
public class DESKeyBox{
    /**
     * 生成DES密钥。
     *
     * @return  8个byte长的密钥，取自随机数MD5摘要中的非零字节，不足部分为0。
     */
    public byte[] generateKeys() {
        int i=0,j=0;
        byte[] lBts;
        byte[] key=new byte[8];

        Random  generator = new SecureRandom();
        Double  dValue = new Double( generator.nextDouble() );
        lBts = MD5Bean.getDigest( String.valueOf( dValue ) );

        for( i=0; i<8; i++ )
            key[i] = 0;

        j = 0;
        // Zero bytes of the 16-byte digest are skipped and the first eight nonzero ones kept; if
        // there are fewer, the trailing key bytes stay 0.
        for( i=0; i<16; i++ )
            if( lBts[i] != 0 ) {
                if( j>=8 )
                    break;
                key[j] = lBts[i];
                j++;
            }

        return key;
    }
}
