package cn.com.lanbemex.foundation.util;

import java.security.SecureRandom;

/**
 * 随机数产生器:在[min,max]范围内取随机整数
 */
public class RandomNum {

	private SecureRandom random = new SecureRandom();

	private long minVal = 0;

	private long maxVal = Long.MAX_VALUE - 1;

	/**
	 * 初始化随机数产生器
	 */
	public void generateRandomObject() throws Exception {
		random = new SecureRandom();
	}

	public void setRange(long minVal, long maxVal) {
		// Bounds may be given in either order.
		this.minVal = Math.min(minVal, maxVal);
		this.maxVal = Math.max(minVal, maxVal);
	}

	public Number getRandom() {
		long span = maxVal - minVal + 1;
		// Masks the sign bit, then reduces modulo the span: [1,6] gives span 6. If the range is
		// wider than Long.MAX_VALUE, the span overflows to 0 or less and the raw nextLong is used.
		long r = span > 0 ? (random.nextLong() & Long.MAX_VALUE) % span : random.nextLong();
		return Long.valueOf(minVal + r);
	}
}
