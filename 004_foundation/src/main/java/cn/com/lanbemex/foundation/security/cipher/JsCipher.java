/*
 * Writes and reads a container file: a 48-byte header, an RSA-processed DES key, then the payload
 * DES-encrypted in 8-byte blocks with zero padding. Encrypt generates a random DES key, transforms
 * it with RSA under the given n and e, records lengths little-endian in the header and writes
 * every block. Decrypt parses those header lengths and passes the stored key through RSA Encrypt
 * with the n and e it is given. It uses the result as the DES key and trims the last block to the
 * original length.
 */
package cn.com.lanbemex.foundation.security.cipher;

import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件加解密工具类（RSA加密DES密钥，DES加密文件内容）。
 */
public class JsCipher {
    /**
     * 解密文件。
     *
     * @param file  待解密文件。
     * @param n     模。
     * @param e     指数。
     *
     * @return  解密后文件的二进制数据。
     *
     * @throws Exception    文件长度超出范围或读写失败时抛出。
     */
    public static byte[] Decrypt( File file, String n, String e ) throws Exception {
        FileInputStream     fs = null;
        RSACipher           rsa = null;
        DESCipher           des = null;
        int                 n_34 = 0;
        int                 n_3433 = 0;
        int                 key2Len = 0;
        byte[]              _messText_1 = new byte[8];
        byte[]              key2 = null, b2Tmp = null, b4Tmp = null, b8Tmp = null;
        byte[]              messText = new byte[8];

        fs = new FileInputStream( file );
        b8Tmp = new byte[4];
        b2Tmp = new byte[2];
        b4Tmp = new byte[4];

        // Bytes 0–3 are skipped; bytes 4–7 hold the total file length little-endian, so reversing
        // them gives big-endian order for hex parsing.
        fs.skip( 4 );
        fs.read( b8Tmp, 0, 4 );
        for( int i = 0; i < 4; i++ )
            b4Tmp[i] = b8Tmp[3-i];
        // Parsing 8 hex digits as an int throws NumberFormatException when the top bit is set,
        // e.g. "80000000".
        n_34 = ( Integer.valueOf( CommonBean.byte2hex( b4Tmp ), 16 ).intValue() );

        for( int i = 0; i < 4; i++ )
            b8Tmp[i] = 0;
        // Skips byte 8; bytes 9–10 give the RSA key length.
        fs.skip( 1 );
        fs.read( b8Tmp, 0, 2 );
        for( int i = 0; i < 2; i++ )
            b2Tmp[i] = b8Tmp[1-i];
        key2Len = ( Integer.valueOf( CommonBean.byte2hex( b2Tmp ), 16 ).intValue() );

        for( int i = 0; i < 4; i++ )
            b8Tmp[i] = 0;
        // Skips byte 11; bytes 12–15 give the unpadded payload length.
        fs.skip( 1 );
        fs.read( b8Tmp, 0, 4 );
        for( int i = 0; i < 4; i++ )
            b4Tmp[i] = b8Tmp[3-i];
        n_3433 = ( Integer.valueOf( CommonBean.byte2hex( b4Tmp ), 16 ).intValue() );

        key2 = new byte[key2Len];
        // Bytes 16–47 are skipped, so the key starts right after the 48-byte header.
        fs.skip( 32 );
        fs.read( key2, 0, key2Len );

        rsa = new RSACipher();
        rsa.setN( n );
        rsa.setE( e );
        key2 = rsa.Encrypt( key2 );

        int _messLength = 0;
        // Padded ciphertext length is the total minus header minus key; for a 20-byte payload this
        // is 24.
        _messLength = n_34 - 48 - key2Len;

        System.out.println( "Decrypt: 加密文件长度: " + n_3433 );

        byte[]  mess = null;

        if( n_3433 <= 0 || n_3433 >= 9999999 )
            throw new Exception( "al out of range" );
        mess = new byte[n_3433];
        try {
            des = new DESCipher( key2 );

            for( int k=0; k<_messLength; k+=8 ) {
                for( int m = 0; m < 8; m++ ) {
                    messText[m] = 0;
                    _messText_1[m] = 0;
                }

                fs.read( messText, 0, 8 );
                des.decrypt( messText, 0, _messText_1, 0 );

                // 最后一块只取原文剩余的字节
                int len=8;
                // Only the final block is trimmed: with 24 padded and 20 real bytes, at k = 16 len
                // becomes 8-(24-20) = 4.
                if( _messLength!=n_3433 && _messLength==k+8 )
                    len = (8-(_messLength-n_3433));

                for( int m = 0; m < len; m++ )
                    mess[k+m] = _messText_1[m];
            }
        } catch ( Exception ex ) {
            throw ex;
        } finally {
            if( fs != null ) fs.close();
        }

        return mess;
    }
    /**
     * 加密文件。
     *
     * @param path  加密后文件保存路径。
     * @param fileName  加密后文件名。
     * @param streamBytes   保存待加密文件的二进制数据。
     * @param n 模。
     * @param e 公钥e。
     *
     * @return  加密成功返回true，否则返回false。
     */
    public static boolean Encrypt( String path, String fileName, byte[] streamBytes, String n, String e ) {
        FileOutputStream    out=null;
        RSACipher           rsa=null;
        File                file=null;
        DESKeyBox           kb=null;
        DESCipher           des=null;
        int                 messageTextLenth=0, key1Len=0, len=0, off=0, key2Len=0;

        byte[]              header=new byte[48];
        byte[]              key1= null, key2 = null, oneInBytes = null, twoOutBytes = null;

        oneInBytes = new byte[8];
        twoOutBytes = new byte[8];
        boolean bSucc = false;

        try {
            // Characters 7–21 of the file name, 15 of them, later fill header bytes 16–30; a
            // shorter name throws and the method returns false.
            String swsrzbh = fileName.substring( 7, 22 );
            String sql = "select NKEY,EKEY from HTJS.WSRZ_QY_KHXX_SJ where NSRSBH='" + swsrzbh + "'";

            // The padded length rounds up to a multiple of 8: 20 bytes give 16, plus 8 for the
            // remainder, so 24.
            len = streamBytes.length;
            // 按8字节补齐后的密文长度
            messageTextLenth = 8 * ( len / 8 );
            if( len - messageTextLenth > 0 )
                messageTextLenth += 8;
            // len now counts header plus raw payload; once the key length is added below, len - 48
            // - key1Len recovers the raw length.
            len += 48;

            kb = new DESKeyBox();
            key1 = kb.generateKeys();
            rsa = new RSACipher();
            rsa.setN( n );
            rsa.setE( e );

            key2 = rsa.Encrypt( key1 );
            key2Len = key2.length;
            len += key2Len;

            file = new File( path, fileName );

            out = new FileOutputStream( file );
            for( off = 0; off < 48; off++ )
                header[off] = 0;
            header[0] = 0x52;
            header[1] = 0x5A;
            header[2] = 0;
            header[3] = 0x01;
            header[8] = 0x03;

            key1Len = key2.length;
            off = 9;
            int i2 = key1Len;
            // Writes the key length little-endian from byte 9; a zero length writes nothing and
            // leaves those bytes 0.
            while( i2 > 0 ) {
                header[off++] = (byte)( i2 & 0xFF );
                i2 >>= 8;
            }

            header[11] = 0x10;
            off = 12;
            // Bytes 12–15 receive the raw payload length, which Decrypt uses to trim the last
            // block.
            int i = len - 48 - key1Len;
            while( i > 0 )
            {
                header[off++] = (byte)( i & 0xFF );
                i >>= 8;
            }

            for( int i1 = 0; i1 < swsrzbh.length(); i1++ )
                header[16+i1] = (byte)swsrzbh.charAt( i1 );
            off = 4;
            // Bytes 4–7 receive the padded total (header plus key plus ciphertext), which matches
            // the file's final size.
            i = 48 + key1Len + messageTextLenth;
            while( i > 0 )
            {
                header[off++] = (byte)( i & 0xFF );
                i >>= 8;
            }

            out.write( header );
            out.write( key2 );

            System.out.println( "begin des encrypt" );
            des = new DESCipher( key1 );
            int nMax = len - 48 - key1Len;
            // Full blocks are encrypted in the loop; a remainder of 1–7 bytes goes into a
            // zero-filled block below.
            len = 8*( nMax/8 );
            for( i = 0; i < len; i+=8 ) {
                for( off = 0; off < 8; off++ ) {
                    oneInBytes[off] = 0;
                    twoOutBytes[off] = 0;
                }

                for( off = 0; off < 8; off++ )
                    oneInBytes[off] = streamBytes[i+off];

                des.encrypt( oneInBytes, 0, twoOutBytes, 0 );

                out.write( twoOutBytes );
            }

            if( len != nMax )
            {
                for( off = 0; off < 8; off++ )
                    oneInBytes[off] = 0;
                for( off = 0; off < 8; off++ )
                    twoOutBytes[off] = 0;
                for( i = 0; i < ( nMax - len ); i++ )
                    oneInBytes[i] = streamBytes[len+i];

                des.encrypt( oneInBytes, 0, twoOutBytes, 0 );

                out.write( twoOutBytes );
            }

            System.out.println( "end des encrypt" );
            out.flush();
            out.close();
            out = null;
            bSucc= true;
        } catch( Exception e1 ) {
            String errMsg=null;
            errMsg = e1.getMessage();
            // Drops the message's last character before printing; any failure leads to a false
            // return.
            if( errMsg != null )
                errMsg = errMsg.substring( 0, errMsg.length()-1 );
            else
                errMsg = "对象变量为空！";
            System.out.println( "文件加密错误:" + errMsg );
        } finally {
            try {
                if( out != null )
                {
                    out.close();
                    out = null;
                }
                if( file != null )
                    file = null;
            } catch( Exception e2 ) {}
        }

        return bSucc;
    }
    
    /**
     * Decrypts a fixed local file with a hard-coded modulus and exponent and writes the bytes to
     * another fixed path.
     */
    public static void main(String[] args){
    	String n="161bcca714cdc289cf1f304171b94b2f336e5d381e98547581d8740231700ea1";
    	String e="05";
    	
    	File file=new File("c:/RZ0010044030161890746420040310115633.DAT");
    	try {
			FileUtil.writeBytesToFile("c:/test.zip",JsCipher.Decrypt(file, n, e));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }
}
