package cn.com.lanbemex.foundation.util;

import java.security.SecureRandom;

/**
 * 随机字符串产生器,字符集写法如"a-zA-Z0-9"(范围或单个字符)
 */
public class RandomStrg {

	private SecureRandom random = new SecureRandom();

	private String chars = "";

	private int length = 8;

	/**
	 * 设置字符集,如"a-zA-Z0-9"
	 */
	public void setCharset(String charset) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < charset.length(); i++) {
			char c = charset.charAt(i);
			// "x-y" adds every character from x to y, so "a-c" gives "abc". A reversed range adds
			// nothing, and a leading or trailing '-' is taken literally.
			if (i + 2 < charset.length() && charset.charAt(i + 1) == '-') {
				for (char x = c; x <= charset.charAt(i + 2); x++) {
					sb.append(x);
				}
				i += 2;
			} else {
				sb.append(c);
			}
		}
		chars = sb.toString();
	}

	public void setLength(String length) {
		this.length = Integer.parseInt(length.trim());
	}

	/**
	 * 初始化随机数产生器
	 */
	public void generateRandomObject() throws Exception {
		random = new SecureRandom();
	}

	public String getRandom() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Call setCharset first. With an empty charset, nextInt(0) throws
			// IllegalArgumentException.
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
