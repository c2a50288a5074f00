/*
 * Generates an RSA key pair. generateKeys finds two large primes p and q, stores their product as
 * n, picks an odd e coprime to (p-1)(q-1) and sets d to e's inverse modulo that value. The getters
 * return these fields, which stay zero until generateKeys runs.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * RSA加解密所需的密钥生成器
 */
public class RSAKeyBox {

	private BigInteger e = new BigInteger("0");

	private BigInteger d = new BigInteger("0");

	private BigInteger n = new BigInteger("0");

	/**
	 * 获得公钥的主键值 <t> n 公钥的主键
	 */
	public BigInteger getN() {
		return n;
	}

	/**
	 * 获得公钥的密钥值 <t> e 公钥的密钥
	 */
	public BigInteger getE() {
		return e;
	}

	/**
	 * 获得密钥的密钥值 <t> d 密钥
	 */
	public BigInteger getD() {
		return d;
	}

	/**
	 * 把密钥的主键值转换为十六进制字符串
	 * 
	 * @return String
	 */
	public String getNForByteStr() {
		// toByteArray gives the big-endian two's-complement form, which carries an extra leading
		// zero byte when the top bit of n is set.
		String factor = CommonBean.byte2hex(n.toByteArray());
		return factor;
	}

	/**
	 * 把密钥的密钥值转换为十六进制字符串
	 * 
	 * @return String
	 */
	public String getEForByteStr() {
		String factor = CommonBean.byte2hex(e.toByteArray());
		return factor;
	}

	/**
	 * 把密钥的密钥值转换为十六进制字符串
	 * 
	 * @return String
	 */
	public String getDForByteStr() {
		String factor = CommonBean.byte2hex(d.toByteArray());
		return factor;
	}

	/**
	 * 方法: 自动生成密钥
	 */
	public void generateKeys() {
		// 使用安全随机数发生器
		Random randomizer = new SecureRandom();
		// p、q从1024位的随机数起寻找素数,模为2048位
		BigInteger p = new BigInteger(1024, randomizer).setBit(1023).setBit(1022);
		// With the top two bits set, p and q are each at least 3·2^1022, so n = p·q is at least
		// 9·2^2044 and has at least 2048 bits.
		BigInteger q = new BigInteger(1024, randomizer).setBit(1023).setBit(1022);
		BigInteger t = new BigInteger("1");
		BigInteger offsetMultiple = new BigInteger("100000000000");

		// 产生随机数
		Double doubleRand = new Double(randomizer.nextDouble());
		// For a draw of 0.25 the plain string is "0.25", substring(2) yields "25", and the offset
		// becomes 25·10^11.
		String dblStr = BigDecimal.valueOf(doubleRand.doubleValue()).toPlainString();
		String hString = dblStr.substring(2);
		BigInteger rand = new BigInteger(hString);
		BigInteger offsetP = rand.multiply(offsetMultiple);

		doubleRand = new Double(randomizer.nextDouble());
		dblStr = new String(BigDecimal.valueOf(doubleRand.doubleValue()).toPlainString());
		hString = new String(dblStr.substring(2));
		rand = new BigInteger(hString);
		BigInteger offsetQ = rand.multiply(offsetMultiple);
		p = p.add(offsetP);
		q = q.add(offsetQ);
		int pSteps = 0;
		while (true) {
			// p moves upward one at a time until it passes the primality test, while q moves
			// downward.
			if (p.isProbablePrime(2))
				break;
			p = p.add(t);
			pSteps++;
		}
		int qSteps = 0;
		while (true) {
			if (q.isProbablePrime(10000))
				break;
			q = q.subtract(t);
			qSteps++;
		}

		n = p.multiply(q);

		BigInteger m = p.subtract(t);
		m = m.multiply(q.subtract(t));
		e = new BigInteger("3");
		// Each pass adds 2 before testing, so the first candidate is 5 and the candidates run 5,
		// 7, 9, and so on, until one shares no factor with m.
		while (true) {
			e = e.add(t);
			e = e.add(t);
			if (e.gcd(m).equals(t)) {
				break;
			}
		}
		// modInverse succeeds because the loop only exits when gcd(e, m) is 1, and it gives the d
		// with e·d ≡ 1 (mod m).
		d = e.modInverse(m);
	}

}
