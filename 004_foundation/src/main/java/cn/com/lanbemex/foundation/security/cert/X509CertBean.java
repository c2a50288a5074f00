/*
 * Builds a DER-encoded X.509 certificate as a hex string and returns its bytes. Callers first use
 * the setters to fill in the version, issuer, subject, signature and public-key algorithms, and
 * both RSA key vectors. generateCert then checks the text fields and joins the encoded version,
 * serial number, algorithm identifier, issuer, validity, subject and public-key info. It wraps
 * them in a SEQUENCE, signs the result with the private key parts, and wraps everything again.
 * Every helper returns hex text with two digits per byte, because lengths are taken as the string
 * length halved.
 */
package cn.com.lanbemex.foundation.security.cert;

import cn.com.lanbemex.foundation.security.cipher.CommonBean;
import cn.com.lanbemex.foundation.security.cipher.MD5Bean;
import cn.com.lanbemex.foundation.security.cipher.RSACipher;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;

public class X509CertBean
{


	private String version = "v3";                     // 当前版本号v3
	private String signAlgorithm = "";                 // 签名算法
	private String issuer = "";                        // 颁发者
	/**
	 * Starts as null, unlike the other text fields, so generateCert throws inside its try block
	 * until setSubject has stored a non-empty name.
	 */
	private String subject;                            // 证书主体
	private String publicAlgorithm = "";               // 公钥算法
	/**
	 * Holds n then e as decimal strings, which bigIntegerAt parses back.
	 */
	private Vector publicKeyParts = null;						   // 公钥
	/**
	 * Holds n, e and d as decimal strings, in that order.
	 */
	private Vector privateKeyParts = null;						    // 私钥

	private String errorMessage = "";               // 运行时错误信息

/**
 * 判断各个参数是否都已经设置
 *
 * @return 如果某个值为空返回true
 */
	private boolean checkRequiredFields( )
	{
		// Every check runs and each failure overwrites errorMessage, so the message of the last
		// failing check is kept; the key vectors are not checked here.
		boolean error = false;
		if( version.equals("") )
		{
			error = true;
			errorMessage = "系统不支持输入的版本号！";
		}
		
		if( signAlgorithm.equals("") )
		{
			error = true;
			errorMessage = "系统不支持输入的签名算法！";
		}
		
		if( issuer.equals("") )
		{
			error = true;
			errorMessage = "颁发者名称为空！";
		}
		
		if( subject.equals("") )
		{
			error = true;
			errorMessage = "证书主体为空！";
		}
		
		if( publicAlgorithm.equals("") )
		{
			error = true;
			errorMessage = "系统不支持输入的公钥算法！";
		}
		
		return error;
	}
/**
 * 用于转换字符串的长度
 *
 * @param len 字符串的长度
 * @return 转换后的字符串
 */
    private String lengthHex( int len )
    {
		// Produces a DER length: it pads to an even number of digits, and above 0x7f it prefixes
		// 0x80 plus the count of length bytes, e.g. 5 gives 05 and 300 gives 012c, then 82012c.
		String temp = Integer.toHexString(len);
		String ret = "";
		if (temp.length() != 2 * (temp.length() / 2))
			temp = "0" + temp;
		if (len > 0x7f)
		{
			int byteCount = temp.length() / 2;
			ret = Integer.toHexString(0x80 + byteCount);
			if (ret.length() != 2 * (ret.length() / 2))
				ret = "0" + ret;
			temp =ret + temp;
		}
		ret = temp;
		return ret;
	}
/**
 * 把向量里面第i个位置上的元素转换为BigInteger类
 *
 * @param i        元素位置
 * @param keyParts 向量对象
 * @return BigInteger 转换为BigInteger类型的元素
 */
    private BigInteger bigIntegerAt( int i, Vector keyParts )
    {
		// Entries are decimal strings written by setRSAKey; an index past the end of the vector
		// throws.
		return new BigInteger((String)(keyParts.elementAt(i)));
	}
/**
 * 转换证书主体名为编码
 *
 * @param name 证书主体名
 * @return 转换后的证书主体名
 */

    private String distinguishedName( String name )
    {
		byte b;
		String ret = "";
		String temp1 = "";
		byte nameBytes[] = name.getBytes(Charset.forName("UTF-8"));
		int count = nameBytes.length;
		// Equal byte and character counts mean each character took one UTF-8 byte, so tag 13 is
		// used; otherwise tag 0c is used.
		ret = (count == name.length() ? "13" : "0c") + lengthHex(count);
		for( int i = 0; i < count; i++ )
		{
			b = nameBytes[i];
			temp1 = Integer.toHexString( 0x000000ff & b );
			if( temp1.length() == 1 )
				temp1 = "0" + temp1;
			ret += temp1;
		}

		// The whole name becomes one attribute, wrapped as SEQUENCE, SET, SEQUENCE; for "abc" the
		// 10 content bytes give 300a, then 310c, then 300e.
		temp1 = "0603550403" + ret;
		ret = "30" + lengthHex(temp1.length() / 2) + temp1;
		ret = "31" + lengthHex(ret.length() / 2) + ret;
		ret = "30" + lengthHex(ret.length() / 2) + ret;
		return ret;
	}
/**
 * 生成证书版本
 *
 * @return String:生成的证书版本
 */
    private String versionField(  )
    {
		// The version setter only stores v1, v2 or v3, so one value byte is always appended after
		// the fixed prefix.
		String ret = "a0030201";
		if( version.equals("v1") )
			ret += "00";
		else if( version.equals("v2") )
			ret += "01";
		else if( version.equals("v3") )
			ret += "02";
		return ret;
	}
/**
 * 用于生成证书签名
 *
 * @param temp 签名串
 * @return 生成的签名串
 */
     private String signatureFor( String temp )
    {
		String ret = "";
		// Any other algorithm yields an empty string, but checkRequiredFields stops generateCert
		// before this point when signAlgorithm is empty.
		if( signAlgorithm.equals("md5rsa") || signAlgorithm.equals("sha1rsa") )
			ret = rsaSignature( temp );
		return ret;
	}
/**
 * 生成证书序列号
 *
 * @return String:序列号
 */
     private String serialNumber(  )
    {

		String temp = "";
		String temp1 = "";
		String temp3 = "";
		int count = 0;
		byte serialBytes[] = null;
		Random random = null;
		// Calendar fields 1, 2, 5, 10, 9, 12 and 13 are YEAR, zero-based MONTH (hence the +1),
		// DAY_OF_MONTH, HOUR, AM_PM, MINUTE and SECOND; a PM reading adds 12 to the 0-11 hour.
		Calendar calendar = new GregorianCalendar();
		String year = String.valueOf(calendar.get(1));
		String month = String.valueOf(calendar.get(2) + 1);
		if( Integer.parseInt(month) < 10 )
			month = "0" + month;
		String day = String.valueOf(calendar.get(5));
		if( Integer.parseInt(day) < 10 )
			day = "0" + day;
		String hours = String.valueOf(calendar.get(10));
		if( calendar.get(9) == 1 )
			hours = String.valueOf(calendar.get(10) + 12);
		if( Integer.parseInt(hours) < 10 )
			hours = "0" + hours;
		String minu = String.valueOf(calendar.get(12));
		if( Integer.parseInt(minu) < 10 )
			minu = "0" + minu;
		String senc = String.valueOf(calendar.get(13));
		if( Integer.parseInt(senc) < 10 )
			senc = "0" + senc;
		// Fourteen digits, yyyyMMddHHmmss, each emitted as its ASCII byte, e.g. '2' becomes 32.
		temp = year + month + day + hours + minu + senc;
		for( int i = 0; i < temp.length(); i++ )
		{
			temp1 = Integer.toHexString(0x000000ff & (byte)temp.charAt(i));
			if (temp1.length() == 1)
				temp1 = "0" + temp1;
			temp3 = temp3 + temp1;
		}

		random = new Random();
		// The random value only chooses how many bytes follow, and those bytes are always 0x40,
		// 0x41 and so on; a count of 2 appends 404142, giving 17 content bytes tagged 0211.
		count = random.nextInt(0x14);
		serialBytes = new byte[count + 1];
		serialBytes[0] = 64;
		for( int j = 1; j <= count; j++ )
			serialBytes[j] = (byte)(64 + j);

		temp3 = temp3 + CommonBean.byte2hex( serialBytes );
		temp3 = "02" + lengthHex(temp3.length() / 2) + temp3;
		return temp3;
	}
/**
 * 用于生成RSA编码的签名算法
 *
 * @param res 需要签名的证书
 * @return 生成的签名算法
 */
     private String rsaSignature( String res )
    {
		byte data[] = null;
		byte signed[] = null;
		String result1 = "";
		String result2 = "";
		byte digest[] = null;
		RSACipher rsa = new RSACipher();
		// 私钥向量按 n、e、d 存放，签名时以 d 作为加密指数
		rsa.setN(bigIntegerAt(0, privateKeyParts));
		// setRSAKey stores e at index 1 and d at index 2, so the cipher's E slot receives d and
		// its D slot receives e.
		rsa.setE(bigIntegerAt(2, privateKeyParts));
		rsa.setD(bigIntegerAt(1, privateKeyParts));
		CommonBean common = new CommonBean();
		// The hex input is turned back into bytes and digested, and that bare digest is what
		// Encrypt receives.
		data = CommonBean.hex2byte(res);
		digest = digestFor( data );
		signed = rsa.Encrypt(digest);
		result2 = CommonBean.byte2hex( signed );
		// The decrypted digest is only printed to standard output; it does not affect the returned
		// value.
		data = rsa.Decrypt( signed );
		result1 = CommonBean.byte2hex( data );
		System.out.println("验证摘要:" + result1);
		// The BIT STRING length counts the extra 00 unused-bits byte placed before the signature.
		result2 = "03" + lengthHex(result2.length() / 2 + 1) + "00" + result2;
		return result2;
	}
/**
 * 按签名算法计算摘要
 *
 * @param data 需要计算摘要的数据
 * @return 摘要
 */
     private byte[] digestFor( byte data[] )
    {
		// Any value other than sha1rsa falls through to MD5; the checked exception is rethrown
		// unchecked, and generateCert's catch records it.
		if( signAlgorithm.equals("sha1rsa") )
		{
			try
			{
				return MessageDigest.getInstance("SHA-1").digest(data);
			}
			catch( NoSuchAlgorithmException e )
			{
				throw new IllegalStateException(e.getMessage());
			}
		}
		return MD5Bean.getDigest(data);
	}
/**
 * 生成算法ID
 *
 * @return String:算法ID
 */
     private String signatureAlgorithmId(  )
    {
		
		String temp = "";
		// generateCert emits this identifier twice, once inside the signed part and once after it.
		if( signAlgorithm.equals("md5rsa") )
			temp = "300d06092a864886F70d0101040500";
		else if( signAlgorithm.equals("sha1rsa") )
			temp = "300d06092a864886f70d0101050500";
		return temp;
    }
/**
 * 生成证书的有效时间期
 *
 * @return 证书的有效时间期
 */
    private String validity(  )
    {
		
		String temp = "";
		String temp1 = "";
		String temp5 = "";
		// The 0x1e length is fixed: each time is 2 header bytes, 12 digits and Z, which is 15
		// bytes, and two of them make 30.
		temp = "301e";
		temp += "170d";
		Calendar calendar = new GregorianCalendar();
		// The year minus its thousands part, e.g. 2024 gives 24.
		temp1 = String.valueOf(calendar.get(1) - (1000 * (calendar.get(1) / 1000)));
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp5 = temp5 + temp1;
		temp1 = String.valueOf(calendar.get(2) + 1);
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp5 = temp5 + temp1;
		temp1 = String.valueOf(calendar.get(5));
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp5 = temp5 + temp1;
		temp1 = String.valueOf(calendar.get(10));
		if( calendar.get(9) == 1 )
			temp1 = String.valueOf(calendar.get(10) + 12);
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp5 = temp5 + temp1;
		temp1 = String.valueOf(calendar.get(12));
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp5 = temp5 + temp1;
		temp1 = String.valueOf(calendar.get(13));
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp5 = temp5 + temp1;
		for( int i = 0; i < temp5.length(); i++ )
		{
			temp1 = Integer.toHexString(0x000000ff & (byte)temp5.charAt(i));
			if( temp1.length() == 1 )
				temp1 = "0" + temp1;
			temp += temp1;
		}

		// 5a is the ASCII Z that ends each time value.
		temp += "5a";
		temp += "170d";
		//有效期至起始年份后第十年的12月31日23:59:59
		temp1 = String.valueOf((calendar.get(1) + 10) % 100);
		if( Integer.parseInt(temp1) < 10 )
			temp1 = "0" + temp1;
		temp1 = temp1 + "1231235959";
		for( int j = 0; j < temp1.length(); j++ )
		{
			temp5 = Integer.toHexString(0x000000ff & (byte)temp1.charAt(j));
			if( temp5.length() == 1 )
				temp5 = "0" + temp5;
			temp += temp5;
		}

		temp += "5a";
		return temp;
    }
/**
 * 用于生成RSA编码的公钥信息
 *
 * @return 编码后的公钥信息
 */
    private String rsaPublicKeyInfo(  )
    {
		String result = "";
		String keyInfo = "";
		byte modulusBytes[] = null;
		byte exponentBytes[] = null;
		// Needs setRSAKey called with pub true first, otherwise the vector is null and
		// generateCert's catch records the failure; toByteArray gives two's-complement bytes and a
		// 00 is always prepended, so exponent 65537 becomes 020400010001.
		modulusBytes = bigIntegerAt(0, publicKeyParts).toByteArray();
		keyInfo = CommonBean.byte2hex( modulusBytes );
		keyInfo = "02" + lengthHex(keyInfo.length() / 2 + 1) + "00" + keyInfo;
		exponentBytes = bigIntegerAt(1, publicKeyParts).toByteArray();
		result = CommonBean.byte2hex( exponentBytes );
		result = "02" + lengthHex(result.length() / 2 + 1) + "00" + result;
		keyInfo = keyInfo + result;
		// The two INTEGERs become a SEQUENCE, then a BIT STRING with a 00 unused-bits byte, then
		// are preceded by the fixed algorithm identifier and wrapped in the outer SEQUENCE.
		result = "30" + lengthHex(keyInfo.length() / 2) + keyInfo;
		result = "03" + lengthHex(result.length() / 2 + 1) + "00" + result;
		result = "300d06092a864886f70d0101010500" + result;
		result = "30" + lengthHex(result.length() / 2) + result;
		return result;
    }
/**
 * 取得编码的公钥信息
 *
 * @return String:公钥信息
 */
      private String publicKeyInfo(  )
    {
		
		String result = "";
		// Any value but rsa yields an empty string, which checkRequiredFields has already ruled
		// out.
		if( publicAlgorithm.equals("rsa") )
			result = rsaPublicKeyInfo();
		return result;
    }
/**
 * 计算生成证书
 *
 * @return 生成证书
 */
    public byte[] generateCert(  )
    {
		
		String temp = "";
		byte[] temp5 = null;
		try
		{
			// The method returns null when a required field is empty or when any step throws.
			boolean error = checkRequiredFields();
			if( !error )
			{
				temp = versionField();
				temp += serialNumber();
				temp += signatureAlgorithmId();
				temp += distinguishedName( issuer );
				temp += validity();
				temp += distinguishedName( subject );
				temp += publicKeyInfo();
				String temp1 = temp;
				temp = "30" + lengthHex(temp1.length() / 2) + temp1;
				temp1 = temp;
				// The signature covers the wrapped part with the algorithm identifier appended,
				// and both the identifier and the signature go inside the final SEQUENCE.
				temp1 += signatureAlgorithmId();
				temp = temp1 + signatureFor( temp1 );
				temp1 = temp;
				temp1 = "30" + lengthHex(temp1.length() / 2) + temp1;
				temp = temp1;
				
				
				
				temp5 = new byte[temp.length() / 2];
				for( int i = 0; i < temp5.length; i++ )
				{
					// Each hex pair parses to 0-255 and byteValue narrows it, so ff becomes -1.
					temp5[i] = (Integer.valueOf(temp.substring(i * 2, i * 2 + 2), 16)).byteValue();
				}
			}
		}
		catch( Exception e )
		{
			// A non-null message loses its last character; a null message is replaced by a fixed
			// text.
			errorMessage = e.getMessage();
			if( errorMessage != null )
				errorMessage = errorMessage.substring( 0, errorMessage.length() - 1 );
			else
				errorMessage = "对象变量为空！";
			System.out.println( errorMessage );
		}
		return temp5;
    }
/**
 * 设置证书颁发者
 *
 * @param v 证书颁发者
 */
    public void setIssuer( String v )
    {
		// An empty string is ignored and the previous value stays; a null argument throws.
		if( !v.equals("") )
			issuer = v;
	}
/**
 * 设置公钥算法标识
 *
 * @param v 公钥算法标识
 */
    public void setPublicAlgorithmID( String v )
    {
		// The match ignores case; anything but rsa leaves the field as it was, which is empty by
		// default.
		v = v.toLowerCase();
		if( v.equals("rsa") )
			publicAlgorithm = v;
	}
/**
 * 设置RSA密钥
 *
 * @param n   模
 * @param e   公钥
 * @param d   私钥
 * @param pub 公钥标志
 */
    public void setRSAKey( BigInteger n, BigInteger e, BigInteger d, boolean pub )
    {
		
		// Each call replaces only one vector, so generateCert needs one call with pub true (d is
		// ignored) and one with false; a null n or e throws.
		if( pub )
		{
			publicKeyParts = new Vector();
			publicKeyParts.addElement(n.toString());
			publicKeyParts.addElement(e.toString());
		}
		else
		{
			privateKeyParts = new Vector();
			privateKeyParts.addElement(n.toString());
			privateKeyParts.addElement(e.toString());
			privateKeyParts.addElement(d.toString());
		}
	}
/**
 * 设置签名算法ID
 *
 * @param v 签名算法ID
 */
    public void setSignAlgorithmID( String v )
    {
		v = v.toLowerCase();
		// md5rsa and sha1rsa are accepted in any case; other values leave the field empty or at
		// its earlier choice.
		if( v.equals("md5rsa") || v.equals("sha1rsa") )
			signAlgorithm = v;
	}
/**
 * 设置证书主体
 *
 * @param v 证书主体
 */
    public void setSubject( String v )
    {
		if( !v.equals("") )
			subject = v;
	}
/**
 * 设置版本号
 *
 * @param v 版本号
 */
    public void setVersion( String v )
    {
		
		v = v.toLowerCase();
		// Unrecognised values leave the current version in place, v3 by default.
		if( v.equals("v1") )
			version = v;
		else if( v.equals("v2") )
			version = v;
		else if( v.equals("v3") )
			version = v;
	}
}
