/*
 * Computes MD5 digests of a string or of raw bytes and returns the 16-byte digest. If the
 * computation throws, the message is printed and null is returned.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.security.MessageDigest;

/**
 * MD5函数 <t> 根据输入的字符串返回MD5签名
 * </p>
 */
public class MD5Bean {

	public static byte[] getDigest(String myinfo) {

		String digestMsg = "";// 摘要消息
		String errMessage = ""; // 错误信息
		byte[] msgByteCode = null; // 消息字节编码
		byte[] digestByteCode = null; // 摘要信息字节编码
		try {
			// String.getBytes uses the platform default charset, so the same text can hash
			// differently on machines with different defaults.
			msgByteCode = myinfo.getBytes();
			// 获取MD5算法对象
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(msgByteCode);

			// 获取MD5消息摘要
			digestByteCode = alga.digest();
			digestMsg = CommonBean.byte2hex(digestByteCode);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return digestByteCode;
	}
	
	public static byte[] getDigest(byte[] myinfo) {

		String digestMsg = "";// 摘要消息
		String errMessage = ""; // 错误信息
		byte[] digestByteCode = null; // 摘要信息字节编码
		try {
			CommonBean cb = new CommonBean();
			// 获取MD5算法对象
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(myinfo);

			// 获取MD5消息摘要
			digestByteCode = alga.digest();
			digestMsg = CommonBean.byte2hex(digestByteCode);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return digestByteCode;
	}

}
