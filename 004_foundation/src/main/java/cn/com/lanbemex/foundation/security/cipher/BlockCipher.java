package cn.com.lanbemex.foundation.security.cipher;

/**
 * 块分组密码抽象类。
 */
public abstract class BlockCipher extends Cipher {
    /**
     * Block length in bytes, fixed by the subclass. keySize follows the Cipher rule, where 0 means
     * a variable-length key.
     */
    public int blockSize;
    /**
     * 初始化块分组密码类对象。
     *
     * @param keySize   参见{@link Cipher}。
     * @param blockSize 块大小。
     */
    public BlockCipher( int keySize, int blockSize ) {
        super( keySize );
        this.blockSize = blockSize;
    }
    /**
     * 取块大小。
     *
     * @return 块大小。
     */
    public int blockSize() {
        return blockSize;
    }
    /**
     * 解密方法，由子类完成。
     *
     * @param input     输入缓冲区。
     * @param inOff     输入缓冲区偏移。
     * @param output    输出缓冲区。
     * @param outOff    输出缓冲区偏移。
     */
    public abstract void decrypt( byte[] input, int inOff, byte[] output, int outOff );
    /**
     * 解密方法。
     *
     * @param input     输入缓冲区。
     * @param output    输出缓冲区。
     */
    public void decrypt( byte[] input, byte[] output ) {
        // Works on one block starting at offset 0 of both buffers. The subclass decides how many
        // bytes are read and written, so both arrays must hold at least that many.
        decrypt( input, 0, output, 0 );
    }
    /**
     * 加密方法，由子类完成。
     *
     * @param input     输入缓冲区。
     * @param inOff     输入缓冲区偏移。
     * @param output    输出缓冲区。
     * @param outOff    输出缓冲区偏移。
     */
    public abstract void encrypt( byte[] input, int inOff, byte[] output, int outOff );
    /**
     * 加密方法。
     *
     * @param input     输入缓冲区。
     * @param output    输出缓冲区。
     */
    public void encrypt( byte[] input, byte[] output ) {
        // Same offset-0 rule as decrypt.
        encrypt( input, 0, output, 0 );
    }
}
