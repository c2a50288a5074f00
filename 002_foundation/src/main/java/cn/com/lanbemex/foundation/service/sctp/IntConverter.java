package cn.com.lanbemex.foundation.service.sctp;

/**
 * 字节与整数的转换
 */
public class IntConverter {
	/**
	 * 将字节数组(高位在前)转换为整数
	 */
	public static int toInteger(byte[] b) {
		int result = 0;
		for (int i = 0; i < b.length; i++) {
			// {0x01,0x02} gives 258. An empty array gives 0, and beyond four bytes only the last
			// four count.
			result = (result << 8) | (b[i] & 0xff);
		}
		return result;
	}
}
