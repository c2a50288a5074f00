/*
 * Writes and reads an encrypted file: a 48-byte header, the DES key encrypted by RSACipher under
 * the given modulus and exponent, then the data encrypted by DESCipher in separate 8-byte blocks,
 * zero-padded to a multiple of 8. Encrypt generates a fresh key with DESKeyBox and builds the
 * whole file. Decrypt parses the header fields that Encrypt writes, obtains the key through the
 * same RSACipher call and trims the padding from the last block. Multi-byte header lengths are
 * stored least significant byte first.
 */
package cn.com.lanbemex.foundation.security.cipher;

import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 功能:电子申报扩展加解密算法的加解密类
 */
public class JsCipher {
    /**
     * 扩展加密算法
     * 
     * @param dir 临时路径
     * @param fileName 加密的文件名
     * @param data 加密的文件数据
     * @param nkey 公钥主键值
     * @param ekey 公钥密钥值
     * @return 是否加密成功
     */
    public static boolean Encrypt(String dir, String fileName, byte[] data, String nkey, String ekey) {
        boolean flag = false;
        RSACipher rsa = null;
        DESCipher des = null;
        File file = null;
        FileOutputStream fos = null;
        String nkeyhex = nkey;
        String ekeyhex = ekey;
        String error_info = "";
        byte[] header = new byte[48];
        byte[] outbytes = new byte[8];
        byte[] temp = new byte[8];
        try {
            // 获取企业识别号
            String nsrsbh = fileName.substring(7, 22);
            String querysql = "select NKEY,EKEY from HTJS.WSRZ_QY_KHXX_SJ where NSRSBH='" + nsrsbh + "'";

            // des数据长度
            int deslength = data.length;
            // Rounds the data length up to a multiple of 8, e.g. 20 bytes: 20/8*8 = 16, remainder
            // 4, so 24.
            int checkdeslength = deslength / 8 * 8;
            if (deslength - checkdeslength > 0) {
                checkdeslength += 8;
            }

            // 生成DES密钥
            DESKeyBox deskeybox = new DESKeyBox();
            byte[] deskeybytes = deskeybox.generateKeys();

            // RSA加密DES密钥
            rsa = new RSACipher();
            rsa.setN(nkeyhex);
            rsa.setE(ekeyhex);
            // The RSA block length is not fixed here; it is recorded in the header so Decrypt
            // knows how many bytes to read.
            byte[] rsakeybytes = rsa.Encrypt(deskeybytes);

            file = new File(dir, fileName);
            fos = new FileOutputStream(file);

            // 写头部
            for (int i = 0; i < 48; i++) {
                header[i] = 0x00;
            }
            // Bytes 0-3 are a fixed marker, which Decrypt skips without checking.
            header[0] = 0x52;
            header[1] = 0x5A;
            header[2] = 0x00;
            header[3] = 0x01;
            // Bytes 8 and 11 hold constants that Decrypt skips over.
            header[8] = 0x03;
            int rsalength = rsakeybytes.length;
            int astemp = rsalength;
            // Writes the RSA block length little-endian from byte 9; a value under 65536 fits in
            // bytes 9-10, and byte 11 is set afterwards.
            for (int i = 0; astemp > 0; i++, astemp >>= 8) {
                header[9 + i] = (byte) (astemp & 0xff);
            }
            header[11] = 0x10;
            int desL = deslength;
            // Stores the unpadded data length little-endian in bytes 12-15; Decrypt uses it to
            // trim padding.
            for (int i = 0; desL > 0; i++, desL >>= 8) {
                header[12 + i] = (byte) (desL & 0xff);
            }
            // The 15-character identifier fills bytes 16-30, with each char cast to one byte.
            for (int i = 0; i < nsrsbh.length(); i++) {
                header[16 + i] = (byte) nsrsbh.charAt(i);
            }
            // Total length counts the padded data, e.g. 48 + 64 + 24 = 136 for a 64-byte RSA block
            // and 20 data bytes; it goes in bytes 4-7.
            int allength = 48 + rsalength + checkdeslength;
            for (int i = 0; allength > 0; allength >>= 8, i++) {
                header[4 + i] = (byte) (allength & 0xff);
            }
            fos.write(header);
            // 写RSA加密后的DES密钥
            fos.write(rsakeybytes);
            // 进行DES加密
            System.out.println("begin des encrypt");
            // Full blocks come first: with 20 bytes, count = 2, which covers bytes 0-15.
            int count = deslength / 8;
            des = new DESCipher(deskeybytes);
            for (int i = 0, k = 8 * count; i < k; i += 8) {
                for (int j = 0; j < 8; j++) {
                    temp[j] = 0;
                    outbytes[j] = 0;
                }
                for (int j = 0; j < 8; j++) {
                    temp[j] = data[i + j];
                }
                des.encrypt(temp, 0, outbytes, 0);
                fos.write(outbytes);
            }
            // A partial tail is copied into a zeroed block, so with 20 bytes the last block holds
            // 4 data bytes and 4 zeros.
            if (checkdeslength != deslength) {
                for (int i = 0; i < 8; i++) {
                    temp[i] = 0;
                    outbytes[i] = 0;
                }
                for (int i = 0; i < deslength - 8 * count; i++) {
                    temp[i] = data[8 * count + i];
                }
                des.encrypt(temp, 0, outbytes, 0);
                fos.write(outbytes);
            }
            System.out.println("end des encrypt");
            fos.flush();
            fos.close();
            // flag becomes true only after every write has finished; any exception leaves it
            // false.
            flag = true;
        } catch (Exception e) {
            // A null message is replaced by fixed text; otherwise the message's last character is
            // dropped.
            error_info = e.getMessage();
            if (error_info != null) {
                error_info = error_info.substring(0, error_info.length() - 1);
            } else {
                error_info = "对象变量为空！";
            }
            System.out.println("文件加密错误:" + error_info);
        } finally {
            try {
                // Closes the stream again in case an exception skipped the close inside try.
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
                if (file != null) {
                    file = null;
                }
            } catch (Exception e1) {
            }
        }
        return flag;

    }

    /**
     * 扩展解密算法
     * 
     * @param file 文件对象
     * @param nkey 公钥主键值
     * @param ekey 公钥密钥值
     * @return 返回解密后的文件数据
     * @throws Exception
     */
    public static byte[] Decrypt(File file, String nkey, String ekey) throws Exception {
        byte[] length_byte4 = new byte[4];
        byte[] n_byte2 = new byte[2];
        byte[] h_byte4 = new byte[4];
        RSACipher rsa = null;
        DESCipher des = null;
        FileInputStream fis = null;
        byte[] decrypt_data = null;
        byte[] inputbytes = new byte[8];
        byte[] outputbytes = new byte[8];

        fis = new FileInputStream(file);

        // 文件总长度
        fis.skip(4);
        fis.read(length_byte4, 0, 4);
        for (int i = 0; i < 4; i++) {
            h_byte4[i] = length_byte4[3 - i];
        }
        String hexmodlength = CommonBean.byte2hex(h_byte4);
        int alllength = Integer.valueOf(hexmodlength, 16).intValue();
        for (int i = 0; i < 4; i++) {
            length_byte4[i] = 0x00;
        }
        // RSA加密后的DES密钥长度
        fis.skip(1);
        fis.read(length_byte4, 0, 2);
        for (int i = 0; i < 2; i++) {
            n_byte2[i] = length_byte4[1 - i];
        }
        hexmodlength = CommonBean.byte2hex(n_byte2);
        int version = Integer.valueOf(hexmodlength, 16).intValue();
        for (int i = 0; i < 4; i++) {
            length_byte4[i] = 0x00;
        }
        // des长度
        fis.skip(1);
        fis.read(length_byte4, 0, 4);
        for (int i = 0; i < 4; i++) {
            h_byte4[i] = length_byte4[3 - i];
        }
        hexmodlength = CommonBean.byte2hex(h_byte4);
        int deslength = Integer.valueOf(hexmodlength, 16).intValue();
        // rsa 数据长度
        int rsalength = version;
        // RSA加密的DES密钥数据
        byte[] publickey = new byte[rsalength];
        // Skips the identifier area, bytes 16-47, which lands on the RSA block.
        fis.skip(32);
        fis.read(publickey, 0, rsalength);
        rsa = new RSACipher();
        rsa.setN(nkey);
        rsa.setE(ekey);
        // Gets the DES key bytes by applying RSACipher.Encrypt, with the given n and e, to the
        // stored block.
        byte[] bytekey = rsa.Encrypt(publickey);
        // Padded data length, e.g. 136 - 48 - 64 = 24.
        int datalength = alllength - 48 - rsalength;
        System.out.println("Decrypt: 加密文件长度: " + deslength);
        // Only lengths from 1 to 9999998 are accepted; any other value throws before allocation.
        if (deslength > 0 && deslength < 9999999) {
            decrypt_data = new byte[deslength];
        } else {
            throw new Exception("al out of range");
        }

        // 文件加密数据
        des = new DESCipher(bytekey);
        for (int i = 0; i < datalength; i += 8) {
            for (int j = 0; j < 8; j++) {
                inputbytes[j] = 0;
                outputbytes[j] = 0;
            }
            fis.read(inputbytes, 0, 8);
            des.decrypt(inputbytes, 0, outputbytes, 0);
            int tmp_i = 8;
            // On the last block, when padding exists, only the real bytes are kept: 8 - (24 - 20)
            // = 4.
            if (datalength != deslength && datalength == i + 8) {
                tmp_i = 8 - (datalength - deslength);
            }
            for (int j = 0; j < tmp_i; j++) {
                decrypt_data[i + j] = outputbytes[j];
            }
        }

        if (fis != null) {
            fis.close();
        }

        return decrypt_data;
    }

    /**
     * Decrypts a fixed file with a hardcoded modulus and exponent and writes the plaintext to
     * another file, printing any exception.
     */
    public static void main(String[] args) {
        String nkey = "161bcca714cdc289cf1f304171b94b2f336e5d381e98547581d8740231700ea1";
        String ekey = "05";
        File f = new File("c:/RZ0010012345678901234520040310115633.DAT");
        try {
            byte[] bytes = JsCipher.Decrypt(f, nkey, ekey);
            FileUtil.writeBytesToFile("c:/test.zip", bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
