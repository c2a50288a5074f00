/*
 * Computes message digests of byte arrays, strings and file contents, Base64-encodes them, and
 * checks data against a stored Base64 digest; it also decrypts a stored password with SimpleCrypt.
 * Producing a digest goes through getDigest and then Base64 encoding. Checking a digest computes
 * it again and compares the raw bytes with the decoded stored value. An unsupported algorithm name
 * gives null from the producing methods and false from the checking ones. All members are static,
 * and the class keeps no shared state between calls.
 */
package cn.com.lanbemex.foundation.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {
	
	private SecurityUtil() {}
	
	/**
	 * 利用Java原生的摘要实现类，对传入的二进制数据进行摘要运算
	 * @param data 传入的二进制数据
	 * @param algorithm 摘要算法
	 * @return 摘要之后的字节数组，如果摘要算法不支持，则返回null
	 */
	public static byte[] getDigest(byte data[], String algorithm) {		
		MessageDigest messageDigest = null;
		try {
			// getInstance returns a new MessageDigest on each call, so concurrent callers never
			// share digest state.
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e1) {
			System.out.println("系统不支持摘要算法[" + algorithm + "]!");
			e1.printStackTrace();
			// Null is how callers learn that the algorithm is unsupported; getFileBase64Digest and
			// getStrBase64Digest check for it.
			return null;
		} 		
		messageDigest.update(data);
		// digest() completes the hash, giving 16 bytes for MD5 or 20 bytes for SHA-1.
		return messageDigest.digest();
	}
	public static String getFileBase64Digest(String fileName, String algorithm) {
		byte fileData[] = FileUtil.readFileToBytes(fileName);
		byte fileDataDigest[] = getDigest(fileData,algorithm);
		// Passes the unsupported-algorithm null on to the caller instead of encoding it.
		if (fileDataDigest == null) {
			return null;
		}
		return Base64.encodeToString(fileDataDigest);
	}
	/**
	 * 获取文件数据的Base64编码摘要
	 * @param filePath 文件路径
	 * @return 文件数据的摘要值的Base64编码
	 */
	public static String getFileBase64Digest_MD5(String filePath){
		return getFileBase64Digest(filePath,DIGEST_ALGORITHM_MD5);
	}
	
	public static String getStrBase64Digest(String str, String algorithm) {
		// getBytes() uses the JVM default charset, so non-ASCII text can hash differently on
		// machines with different encodings.
		byte strDataDigest[] = getDigest(str.getBytes(),algorithm);
		if (strDataDigest == null) {
			return null;
		}
		return Base64.encodeToString(strDataDigest);
	}
	/**
	 * 获取字符串的Base64编码摘要
	 * @param str
	 * @return str字符串的摘要之后的Base64编码
	 */
	public static String getStrBase64Digest_MD5(String str){
		return getStrBase64Digest(str,DIGEST_ALGORITHM_MD5);
	}	
	
	
	
	/**测试程序*/
	public static void main(String[] args) {
		String password = "780923";
		String passwordDigestBase64String = SecurityUtil.getStrBase64Digest_MD5(password);

		String fileName = "c:/temp/data.xml";
		String fileDataDigestBase64String = SecurityUtil.getFileBase64Digest_MD5(fileName);
		
		System.out.println(passwordDigestBase64String);
		// Checks the digest just produced against the same input, exercising both the producing
		// and the checking path.
		System.out.println(SecurityUtil.verifyStrAndBase64Digest_MD5(password, passwordDigestBase64String));

		System.out.println(fileDataDigestBase64String);
		System.out.println(SecurityUtil.verifyFileAndBase64Digest_MD5(fileName, fileDataDigestBase64String));
		
	}

	

	/**
	 * md5摘要算法名称
	 */
	public static final String DIGEST_ALGORITHM_MD5 = "MD5";		
	/**
	 * sha1摘要算法名称
	 */
	public static final String DIGEST_ALGORITHM_SHA_1 = "SHA-1";
	/**
	 * 校验fileName文件的摘要值，是不是与代表摘要值的Base64编码的字符串是否相等
	 * @param fileName 要校验的文件名
	 * @param fileDataDigestBase64String 摘要值
	 * @param algorithm 摘要算法
	 * @return true:校验通过,文件数据与摘要值是匹配的
	 * 		   false:校验未通过,文件数据与摘要值不匹配
	 */
	public static boolean verifyFileAndBase64Digest(String fileName, String fileDataDigestBase64String, String algorithm) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e1) {
			System.out.println("系统不支持摘要算法[" + algorithm + "]!");
			e1.printStackTrace();
			// An unsupported algorithm is reported as a failed check, which looks the same to
			// callers as a digest mismatch.
			return false;
		} 
		
		byte fileData[] = FileUtil.readFileToBytes(fileName);
		messageDigest.update(fileData);
		byte digest[] = messageDigest.digest();
		// The stored value is decoded back to raw bytes, so the comparison is byte for byte rather
		// than between Base64 strings.
		byte digestFromFile[] = Base64.decode(fileDataDigestBase64String);
		
		// isEqual also returns false when the lengths differ, for example a stored 16-byte MD5
		// value checked with SHA-1.
		return MessageDigest.isEqual(digestFromFile, digest);//判断两个字节数组是否相等
	}
	/**
	 * 校验fileName文件的摘要值，是不是与代表摘要值的Base64编码的字符串是否相等，系统采用MD5算法计算摘要
	 * @param fileName 要校验的文件名
	 * @param fileDataDigestBase64String 摘要值,Base64编码后的字符串
	 * @return true:校验通过,文件数据与摘要值是匹配的
	 * 		   false:校验未通过,文件数据与摘要值不匹配
	 */
	public static boolean verifyFileAndBase64Digest_MD5(String fileName, String fileDataDigestBase64String){
		return verifyFileAndBase64Digest(fileName, fileDataDigestBase64String, DIGEST_ALGORITHM_MD5);
	}	
	
	/**
	 * 校验str字符串的摘要值，是不是与代表摘要值的Base64编码的字符串是否相等
	 * @param str 字符串
	 * @param strDigestBase64String 字符串摘要值(Base64编码后的结果)
	 * @param algorithm 摘要算法
	 * @return true:校验通过,字符串与摘要值是匹配的
	 * 		   false:校验未通过,字符串与摘要值不匹配
	 */
	public static boolean verifyStrAndBase64Digest(String str, String strDigestBase64String, String algorithm) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e1) {
			System.out.println("系统不支持摘要算法[" + algorithm + "]!");
			e1.printStackTrace();
			return false;
		} 
		// Uses the same default-charset getBytes as getStrBase64Digest, so a digest made there
		// matches here on the same JVM.
		messageDigest.update(str.getBytes());
		byte digest[] = messageDigest.digest();
		byte digestFromFile[] = Base64.decode(strDigestBase64String);
		return MessageDigest.isEqual(digestFromFile, digest);//判断两个字节数组是否相等
	}	
	/**
	 * 校验str字符串的摘要值，是不是与代表摘要值的Base64编码的字符串是否相等，系统采用MD5算法计算摘要
	 * @param str 字符串
	 * @param strDigestBase64String 字符串摘要值(Base64编码后的结果)
	 * @return true:校验通过,字符串与摘要值是匹配的
	 * 		   false:校验未通过,字符串与摘要值不匹配
	 */
	public static boolean verifyStrAndBase64Digest_MD5(String str, String strDigestBase64String) {
		return verifyStrAndBase64Digest(str,strDigestBase64String,DIGEST_ALGORITHM_MD5);
	}

	/**
	 * 解密配置文件中的口令,口令以SimpleCrypt加密(Base64)的形式保存
	 * @param password 加密后的口令
	 * @return 明文口令
	 */
	public static String decryptPassword(String password) {
		// A null password returns null instead of failing inside the decryption.
		if (password == null) return null;
		// The decrypted bytes are turned back into text with the default charset.
		return new String(new cn.com.lanbemex.foundation.security.SimpleCrypt().decrypt(password.getBytes()).getOutData());
	}
}
