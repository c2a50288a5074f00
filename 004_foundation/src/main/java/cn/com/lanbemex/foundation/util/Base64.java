package cn.com.lanbemex.foundation.util;

/**
 * Base64 编码解码工具类
 */
public final class Base64  {

    /** Size of the decoding table */
    private static final int DECODE_TABLE_SIZE = 255;
    /** Size of encoding table */
    private static final int ENCODE_TABLE_SIZE = 64;
    /** Number of bit per group  */
    private static final int BIT_GROUP = 24;
    /** Number of bit per byte */
    private static final int BYTE_BITS = 8;
    /**
     * Bits in two bytes, as in the 16-bit remainder handled by encode.
     */
    private static final int TWO_BYTE_BITS = 16;
    /** Number of bits per Base64 character */
    private static final int SIX_BITS = 6;
    /** Number of bits in a nibble */
    private static final int FOUR_BITS = 4;
    /** Bit mask for the sign bit of a byte */
    private static final int HIGH_BIT_MASK = -128;
    /** Padding character '=' */
    private static final byte PAD = 61;
    //解码表  //255大小的解码表
    private static byte[]  DECODE_TABLE = new byte[DECODE_TABLE_SIZE];
    //编码表  // 64 大小 和按照 base64规范保存的表的数据
    private static byte[]  ENCODE_TABLE = new byte[ENCODE_TABLE_SIZE];
    // 静态初始化解码表和编码表
    static {
    	// 把解码的表格全部初始化都是-1
        for (int i = 0; i < DECODE_TABLE_SIZE; i++){         // 255大小的解码表
            // Characters outside the alphabet stay at -1, so isValidChar rejects them; the table
            // covers indexes 0 to 254.
            DECODE_TABLE[i] = -1;
        }
        //区间 A - Z
        for (int i = (int) 'Z'; i >= (int) 'A'; i--){
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        //区间 a-z
        for (int i = (int) 'z'; i >= (int) 'a'; i--){
            // Lowercase letters follow the 26 uppercase ones, so 'a' is 26 and 'z' is 51.
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        //区间 0-9
        for (int i = (int) '9'; i >= (int) '0'; i--){
            // Digits follow the letters, so '0' is 52 and '9' is 61.
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE[(int) '+'] = 62; // '+' 对应 62
        DECODE_TABLE[(int) '/'] = 63;

        // 表位26个大写字母的    保存成ENCODE_TABLE 0-25位
        for (int i = 0; i <= 25; i++){
            ENCODE_TABLE[i] = (byte) ('A' + i);
        }
        // 表位26个小写字母的   保存成ENCODE_TABLE 26-51位
        for (int i = 26, j = 0; i <= 51; i++, j++){
            ENCODE_TABLE[i] = (byte) ('a' + j);
        }
        // 表位数字0-9     保存成ENCODE_TABLE 52-61位
        for (int i = 52, j = 0; i <= 61; i++, j++){
            ENCODE_TABLE[i] = (byte) ('0' + j);
        }
        //第62位保存 '+'
        ENCODE_TABLE[62] = (byte) '+';
        //第63位保存 '/'
        ENCODE_TABLE[63] = (byte) '/';
    }
    /**
     * Returns whether or not the 'octect' is in the base 64 alphabet.
     *
     * @param octect The value to test
     * @return 'true' if the value is in the base 64 alphabet.
     */
    private static boolean isValidChar(byte octect){
        // '=' is accepted as valid even though its table entry is -1.
        if (octect == 61){
            return true;
        }
        // A negative byte, for any non-ASCII input, makes a negative array index and throws.
        return !(DECODE_TABLE[octect] == -1);
    }
    /**
     * Returns whether or not the 'octect' is valid base64 string.
     *
     * @param base64 The base64 value to test for validity.
     * @return 'true' if the base64 encoded sequence is valid.
     */
    private static boolean isValid(String base64) {
        return isValid(base64.getBytes());
       }
    /**
     * Returns whether or not the 'octect' is valid base64 string.
     *
     * @param base64 The base64 value to test for validity.
     * @return 'true' if the base64 encoded sequence is valid.
     */
    private static boolean isValid(byte [] base64){
        int octectLength = 0;
        //空数组视为有效
        if ((octectLength = base64.length) == 0){
            return true;
        }
        for (int i = 0; i < octectLength; i++){
            if (!isValidChar(base64[i])){
                return false;
            }
        }
        return true;
    }
    /**
     * Decodes a Base64 string.
     */
    public  static byte[] decode(String base64){
        return decode(base64.getBytes());
    }

    /**
     * Decodes four characters into three bytes; a trailing group of fewer than four characters is
     * ignored.
     */
    public static byte[] decode(byte[] base64) {
        int length = base64.length;
        if(length == 0) {
            return new byte[0];
        }

        // 4个字符为一组
        int groupLength = length / 4;
        int index = 0;
        byte[] octect = null;
        int outCount = 0;
        int charCount = 0;
        //输出字节数
        int remainingBytes = 0;

        int displacement = 0;

        int y0 = 0, y1 = 0, y2 = 0, y3 = 0;
        int z0 = 0, z1 = 0, z2 = 0, z3 = 0;
        /*
         * Remove PAD bytes at the end of 'base64' array.
         */
        while (true){
            // Trailing '=' are dropped from length only; groupLength was computed beforehand and
            // still counts the padded groups.
            if (base64[length - 1] != PAD){
                break;
            }
            //全部是PAD
            if (--length == 0){
                return new byte[0];
            }
        }

        // Output size is the length covered by whole groups minus the group count. Example: "TWE="
        // has length 3 after trimming and 1 group, giving 2 bytes.
        remainingBytes = (Math.min(length, groupLength * 4) - groupLength);
        octect = new byte[remainingBytes];

        for (index = 0, outCount = 0, charCount = 0 ; index < groupLength; index++, charCount += 4, outCount += 3){
            int x = charCount + 2;
            int x2 = charCount + 3;

            y0 = base64[charCount];
            y1 = base64[charCount + 1];
            y2 = base64[x];
            y3 = base64[x2];

            y0 = DECODE_TABLE[y0];
            y1 = DECODE_TABLE[y1];
            //没有PAD，完整的一组
            if (y2 != PAD && y3 != PAD){
                y2 = DECODE_TABLE[y2];
                y3 = DECODE_TABLE[y3];
                octect[outCount] =
                    (byte)((y0 << 2) | (y1 >> FOUR_BITS));
                octect[outCount + 1] = (byte)(((y1 & 0xf) << 4) | ((y2 >> 2) & 0xf));
                octect[outCount + 2] = (byte)((y2 << SIX_BITS) | y3);
            //第三个字符是PAD，只有一个字节
            } else if (y2 == PAD){
                octect[outCount] =
                    (byte)((y0 << 2) | (y1 >> FOUR_BITS));
            //第四个字符是PAD，有两个字节
           } else if (y3 == PAD){
                y2 = DECODE_TABLE[y2];
                octect[outCount] =
                    (byte)((y0 << 2) | (y1 >> FOUR_BITS));
                octect[outCount + 1] = (byte)(((y1 & 0xf) << 4) | ((y2 >> 2) & 0xf));
            }
        }
        return octect;
    }

    /**
     * 把字符串编码成Base64字符串
     * @param binaryData
     * @return
     */
    public static String encode(String binaryData){
        return new String(encode(binaryData.getBytes()));
    }
    /**
     * 把字节数组数据编码
     * Base64的文件编码
     *
     * @param binaryData
     * @return
     */
    public static byte[] encode(byte[] binaryData) {
        // Example: 5 input bytes give 40 bits, which is 1 full triplet plus a 16-bit remainder, so
        // 2 quartets and 8 output characters.
        int lengthDataBits  = binaryData.length*BYTE_BITS;
        int fewerThan24bits = lengthDataBits % BIT_GROUP;   // 被3整除的都是 0
        int numberTriplets = lengthDataBits / BIT_GROUP;
        int numberQuartet  = fewerThan24bits != 0 ? // 可以看到24位（3个字节）作为一个编码单位的
                numberTriplets+1 : numberTriplets;              // 可以看到如果剩下的位数 不足3 个字节的 。要 编码单元要+1
        byte[] encodedData = null;
        byte k, l, b1,b2, b3;
        int encodedIndex = 0;
        int dataIndex    = 0;
        int i            = 0;
        int p = 0, q = 0, r = 0, s = 0;

        encodedData = new byte[(numberQuartet)*4]; //每组输出4个字符

        // 以3个字节位一组（大端的）数据进行编码
        for (i = 0; i < numberTriplets; i++){
            dataIndex    = i*3;     // 把原始的按照多少位一组进行划分
            b1           = binaryData[dataIndex];  //保存第一个字节数据的
            b2 = binaryData[dataIndex + 1];        //保存第二个字节数据的
            b3 = binaryData[dataIndex + 2];        //保存第三个字节数据的

            p = dataIndex;
            q = i*4;
            byte l1 = (byte) (b2 & 0x0f);  // 第二个字节的低4位
            r = i*4;

            byte l2 = (byte) (b1 & 0x03); // 第一个字节的低2位
            s = i*4;

            // 负数右移时清除符号扩展的高位
            encodedData[q] = ENCODE_TABLE[(b1 & HIGH_BIT_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0)];
            encodedData[q+1] = ENCODE_TABLE[
                              (l2 << 4) | ((b2 & HIGH_BIT_MASK) == 0 ?
                              (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0))];

            encodedData[i*4+2] = ENCODE_TABLE[(l1 << 2) | (( b3 & HIGH_BIT_MASK) == 0 ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc))];
            // The low six bits of the third byte are the fourth character, with no sign problem
            // after masking.
            encodedData[i*4+3] = ENCODE_TABLE[b3 & 0x3f];

        }
        // form integral number of 8-bit groups
        dataIndex    = i*3;
        //这里面是对剩下不能够整除的自己整理一组
        if (fewerThan24bits == 8){
            b1 = binaryData[dataIndex];
            k     = (byte) (b1 &0x03);
            encodedIndex = i*4;
            encodedData[encodedIndex]    = ENCODE_TABLE[ (b1 & HIGH_BIT_MASK) ==
                                           0 ? (byte) (b1) >> 2 : (byte) ((b1) >> 2 ^ 0xc0)] ;
            encodedData[encodedIndex + 1] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex + 2] = PAD;
            encodedData[encodedIndex + 3] = PAD;

        } else if (fewerThan24bits == 16){
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l  = (byte) ( b2 & 0x0f);
            k  = (byte) (b1 & 0x03);
            encodedIndex = i*4; // 保存以4个字节为一组的
            encodedData[encodedIndex]     = ENCODE_TABLE[
                        (b1 & HIGH_BIT_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0)] ;
            encodedData[encodedIndex + 1] = ENCODE_TABLE[
                        (k << 4) | ( ((b2 & HIGH_BIT_MASK) == 0) ?
                                     (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0))];
            encodedData[encodedIndex + 2] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex + 3] = PAD;
        }
        return encodedData;
    }
    /**
     * 返回字节数组的string表示形式
     * @param binaryData
     * @return
     */
    public static String encodeToString(byte[] binaryData){
        return new String(encode(binaryData));
    }
    public static void main(String[] args)throws Exception{
        String base64 = encodeToString(FileUtil.readFileToBytes("C:\\temp\\cert\\b\\publicKey.dat"));
        FileUtil.writeFile("C:\\temp\\usercert.txt",base64);
    }
}
