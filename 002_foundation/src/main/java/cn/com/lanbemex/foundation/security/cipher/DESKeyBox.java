/*
 * Builds an 8-byte DES key by hashing the decimal text of a SecureRandom double with MD5Bean and
 * keeping the first eight nonzero digest bytes.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.security.SecureRandom;
import java.util.Random;

/**
 * DES加密的密钥生成器 <t> 生成8字节密钥
 * </p>
 */
public class DESKeyBox {
    /**
     * 随机生成密钥
     * 
     * @return 8字节的加密密钥值
     */
    public byte[] generateKeys() {
        // 使用安全随机数发生器
        Random randomizer = new SecureRandom();

        // 产生随机数
        Double doubleRand = new Double(randomizer.nextDouble());

        // 计算签名
        byte[] digest = MD5Bean.getDigest(String.valueOf(doubleRand));

        // 产生并返回8字节密钥
        byte[] key = new byte[8];
        for (int i = 0; i < key.length; ++i) { // 先将key初始化
            key[i] = 0x0;
        }
        int kp = 0;
        // Zero digest bytes are skipped, so a key byte is 0 only when fewer than eight digest
        // bytes are nonzero.
        for (int i = 0; i < digest.length; i++) {
            if (digest[i] != 0) {
                if (kp < 8) {
                    key[kp] = digest[i];
                    kp++;
                } else {
                    break;
                }
            }
        }

        return key;
    }
}
