/*
 * Generates an RSA key pair and keeps the modulus and both exponents in fields that the getters
 * read, so generateKeys must run first or every getter sees zero. Two 1024-bit random starts, each
 * offset by a number built from a random double, are searched for probable primes, p upward and q
 * downward. Their product is the modulus, e is the smallest odd value from 5 up that is coprime to
 * (p-1)(q-1), and d is its inverse.
 */
package cn.com.lanbemex.foundation.security.cipher;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * RSA密钥对创建类。
 */
public class RSAKeyBox {
    // E为公钥
    private BigInteger publicExponent = new BigInteger( "0" );
    // D为私钥
    private BigInteger privateExponent = new BigInteger( "0" );
    private BigInteger modulus = new BigInteger( "0" );

    /**
     * 创建密钥对。
     */
    public void generateKeys() {
        BigInteger  bPrimeMin;
        BigInteger  bPrimeMax;
        BigInteger  Numberp;
        BigInteger  Numberq;
        BigInteger  Type;
        Double  dValue;
        String  seed;
        String  randstr;
        BigInteger  Randp;
        BigInteger  Randq;
        BigInteger  bOne;
        BigInteger  bBound;
        long k;
        Random generator;

        generator = new SecureRandom();
        // p、q从1024位的随机数起寻找素数,模为2048位
        bPrimeMin = new BigInteger( 1024, generator ).setBit( 1023 ).setBit( 1022 );
        bPrimeMax = new BigInteger( 1024, generator ).setBit( 1023 ).setBit( 1022 );
        Numberp = new BigInteger( "1" );
        // Numberq holds 10^11 here and is used as a multiplier before it is replaced by the q
        // candidate.
        Numberq = new BigInteger( "100000000000" );
        Type = new BigInteger( "1" );

        dValue = new Double( generator.nextDouble() );
        // A double such as 0.75 prints as "0.75", dropping "0." leaves "75", and multiplying by
        // 10^11 gives 7500000000000 as the offset.
        seed = BigDecimal.valueOf( dValue.doubleValue() ).toPlainString();
        randstr = seed.substring( 2 );
        Randp = new BigInteger( randstr );
        randstr = Randp.multiply( Numberq ).toString();
        randstr = randstr.substring( 0, randstr.length() - 0 );
        Randp = new BigInteger( randstr );

        dValue = new Double( generator.nextDouble() );
        seed = new String( BigDecimal.valueOf( dValue.doubleValue() ).toPlainString() );
        randstr = new String( seed.substring( 2 ) );
        Randq = new BigInteger( randstr );
        randstr = Randq.multiply( Numberq ).toString();
        randstr = randstr.substring( 0, randstr.length() - 0 );
        Randq = new BigInteger( randstr );

        Numberp = bPrimeMin.add( Randp );
        Numberq = bPrimeMax.add( Randq );

        // p向上、q向下寻找素数
        k = 0;
        while( true ) {
            // isProbablePrime(c) allows an error chance of at most 2^-c, so p is accepted at
            // certainty 2 and q at 10000.
            if( Numberp.isProbablePrime( 2 ) )
                break;
            else {
                Numberp = Numberp.add( Type );
                k++;
            }
        }

        k = 0;

        while( true ) {
            if( Numberq.isProbablePrime( 10000 ) )
                break;
            else {
                Numberq = Numberq.subtract( Type );
                k++;
            }
        }

        modulus = Numberp.multiply( Numberq );

        bOne = new BigInteger( "1" );
        bBound = ( Numberp.subtract( bOne ) ).multiply( Numberq.subtract( bOne ) );
        // Two is added before the first test, so candidates run 5, 7, 9 and so on; if 5 divides
        // bBound but 7 does not, e becomes 7.
        publicExponent = new BigInteger( "3" );
        // 取与(p-1)(q-1)互素的最小奇数e（从5开始）
        while( true ) {
            publicExponent = publicExponent.add( bOne );
            publicExponent = publicExponent.add( bOne );
            if( publicExponent.gcd( bBound ).equals( bOne ) )
                break;
        }

        // modInverse yields d with e·d ≡ 1 mod bBound, and it exists because the loop stopped at
        // gcd 1.
        privateExponent = publicExponent.modInverse( bBound );
    }

    /**
     * 取私钥d。
     */
    public BigInteger getD() {
        return privateExponent;
    }

    /**
     * 取私钥d的十六进制字符串。
     */
    public String getDForByteStr() {
        String ret;
        // toByteArray is big-endian two's complement, so a value whose top bit is set gains a
        // leading zero byte.
        ret = CommonBean.byte2hex( privateExponent.toByteArray() );
        return ret;
    }

    /**
     * 取公钥e。
     */
    public BigInteger getE() {
        return publicExponent;
    }

    /**
     * 取公钥e的十六进制字符串。
     */
    public String getEForByteStr() {
        String ret;
        ret = CommonBean.byte2hex( publicExponent.toByteArray() );
        return ret;
    }

    /**
     * 取模。
     */
    public BigInteger getN() {
        return modulus;
    }

    /**
     * 取模的十六进制字符串。
     */
    public String getNForByteStr() {
        String ret;
        ret = CommonBean.byte2hex( modulus.toByteArray() );
        return ret;
    }
}
