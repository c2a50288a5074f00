// Stands in for ShcaSafeEngine, the SHECA CA device's Java engine (native, device side): a plain in-process
// engine with one RSA key pair per environment, a self certificate of text fields, JDK digests/signatures/envelopes.
package cn.com.lanbemex.foundation.security.shca;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ShcaSafeEngine {
    private KeyPair keys;
    private String keyPath, password;
    private long errorCode;

    public long getErrorCode() { return errorCode; }

    private byte[] fail() { errorCode = -1; return null; }

    public int shecaInitEnviroment(int keyType, String keyPath, String password, long timeout, int rootType, String rootCert, String rootPwd) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
            this.keyPath = keyPath;
            this.password = password;
            errorCode = 0;
        } catch (Exception e) { errorCode = -1; }
        return (int) errorCode;
    }

    public void shecaClearEnviroment() { keys = null; errorCode = 0; }

    public int shecaSetConfiguration(int conf) { errorCode = 0; return 0; }

    public long shecaGetModuleNo() { errorCode = 0; return 1; }

    public long shecaGetVersion() { errorCode = 0; return 1; }

    public byte[] shecaDigestByte(byte[] data, int alg) {
        try { errorCode = 0; return MessageDigest.getInstance(alg == 3 ? "SHA-1" : "MD5").digest(data); }
        catch (Exception e) { return fail(); }
    }

    public byte[] shecaPEMEncode(byte[] data) { errorCode = 0; return Base64.getMimeEncoder().encode(data); }

    public byte[] shecaPEMDecode(byte[] data) {
        try { errorCode = 0; return Base64.getMimeDecoder().decode(data); }
        catch (Exception e) { return fail(); }
    }

    /** 证书:各字段一行(主题、序号、起止日期、公钥),整体PEM编码。 */
    public byte[] shecaGetSelfCertificateByte(int alg, byte[] certPath, byte[] sno) {
        if (keys == null) return fail();
        String subject = "CN=" + keyPath;
        String cert = subject + "\n" + Long.toHexString(keys.getPublic().hashCode() & 0xffffffffL) + "\n" + subject
                + "\n20260101000000\n20361231235959\n" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        return shecaPEMEncode(cert.getBytes());
    }

    private String[] fields(byte[] cert) { return new String(Base64.getMimeDecoder().decode(cert)).split("\n"); }

    private PublicKey publicKey(byte[] cert) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(fields(cert)[5])));
    }

    public byte[] shecaSignDataByte(byte[] data, int alg) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data);
            errorCode = 0;
            return shecaPEMEncode(s.sign());
        } catch (Exception e) { return fail(); }
    }

    public int shecaVerifySignDataByte(byte[] data, int alg, byte[] sign, byte[] cert) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(publicKey(cert));
            s.update(data);
            errorCode = s.verify(Base64.getMimeDecoder().decode(sign)) ? 0 : -1;
        } catch (Exception e) { errorCode = -1; }
        return (int) errorCode;
    }

    /** mode 1:用证书公钥封装随机AES密钥并加密数据;mode 2:用本环境私钥拆封。 */
    public byte[] shecaEnvelopeByte(int mode, byte[] data, byte[] cert) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            errorCode = 0;
            if (mode == 1) {
                KeyGenerator kg = KeyGenerator.getInstance("AES");
                kg.init(128);
                SecretKey k = kg.generateKey();
                rsa.init(Cipher.ENCRYPT_MODE, publicKey(cert));
                aes.init(Cipher.ENCRYPT_MODE, k);
                String env = Base64.getEncoder().encodeToString(rsa.doFinal(k.getEncoded())) + "."
                        + Base64.getEncoder().encodeToString(aes.doFinal(data));
                return env.getBytes();
            }
            String[] p = new String(data).split("\\.");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(p[0])), "AES"));
            return aes.doFinal(Base64.getDecoder().decode(p[1]));
        } catch (Exception e) { return fail(); }
    }

    /** item 1..6:主题、序号、颁发者、起始日期、终止日期、公钥;其他项为空串。 */
    public byte[] shecaGetCertDetailByte(byte[] cert, int item) {
        try {
            String[] f = fields(cert);
            errorCode = item >= 1 && item <= f.length ? 0 : -1;
            return errorCode == 0 ? f[item - 1].getBytes() : new byte[0];
        } catch (Exception e) { errorCode = -1; return new byte[0]; }
    }

    public byte[] shecaGetCertInfoByOIDByte(byte[] cert, byte[] oid) { return shecaGetCertDetailByte(cert, 1); }

    public byte[] shecaGetCertUniqueIDByte(byte[] cert) { return shecaGetCertDetailByte(cert, 2); }

    public long shecaGetCertClassByte(byte[] cert) { return shecaVerifyCertificateByte(cert) == 0 ? 1 : -1; }

    public long shecaGetCertUsageByte(byte[] cert) { return shecaVerifyCertificateByte(cert) == 0 ? 3 : -1; }

    /** 剩余有效天数。 */
    public long shecaGetCertValidDateByte(byte[] cert) {
        try {
            java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
            errorCode = 0;
            return (df.parse(fields(cert)[4]).getTime() - System.currentTimeMillis()) / 86400000L;
        } catch (Exception e) { errorCode = -1; return -1; }
    }

    /** 0:证书由本环境签发且在有效期内。 */
    public int shecaVerifyCertificateByte(byte[] cert) {
        try {
            errorCode = publicKey(cert).equals(keys.getPublic()) && shecaGetCertValidDateByte(cert) >= 0 ? 0 : -1;
        } catch (Exception e) { errorCode = -1; }
        return (int) errorCode;
    }

    public int shecaChangePasswordByte(int keyType, byte[] keyPath, byte[] oldPwd, byte[] newPwd) {
        errorCode = keys != null && new String(oldPwd).equals(password) ? 0 : -1;
        if (errorCode == 0) password = new String(newPwd);
        return (int) errorCode;
    }

    public int shecaInitEnviromentByte(int keyType, byte[] keyPath, byte[] pwd, long timeout, int rootType, byte[] rootCert, byte[] rootPwd) {
        return shecaInitEnviroment(keyType, new String(keyPath), new String(pwd), timeout, rootType, new String(rootCert), new String(rootPwd));
    }

    private static String s(byte[] b) { return b == null ? null : new String(b); }

    public String shecaDigest(String data, int alg) { return s(shecaPEMEncode(shecaDigestByte(data.getBytes(), alg))); }
    public String shecaGetSelfCertificate(int alg, String certPath, String sno) { return s(shecaGetSelfCertificateByte(alg, certPath.getBytes(), sno.getBytes())); }
    public String shecaSignData(String data, int alg) { return s(shecaSignDataByte(data.getBytes(), alg)); }
    public int shecaVerifySignData(String data, int alg, String sign, String cert) { return shecaVerifySignDataByte(data.getBytes(), alg, sign.getBytes(), cert.getBytes()); }
    public String shecaEnvelope(int mode, String data, String cert) { return s(shecaEnvelopeByte(mode, data.getBytes(), cert.getBytes())); }
    public String shecaGetCertDetail(String cert, int item) { return s(shecaGetCertDetailByte(cert.getBytes(), item)); }
    public String shecaGetCertInfoByOID(String cert, String oid) { return s(shecaGetCertInfoByOIDByte(cert.getBytes(), oid.getBytes())); }
    public String shecaGetCertUniqueID(String cert) { return s(shecaGetCertUniqueIDByte(cert.getBytes())); }
    public long shecaGetCertClass(String cert) { return shecaGetCertClassByte(cert.getBytes()); }
    public long shecaGetCertUsage(String cert) { return shecaGetCertUsageByte(cert.getBytes()); }
    public long shecaGetCertValidDate(String cert) { return shecaGetCertValidDateByte(cert.getBytes()); }
    public int shecaVerifyCertificate(String cert) { return shecaVerifyCertificateByte(cert.getBytes()); }
    public int shecaChangePassword(int keyType, String keyPath, String oldPwd, String newPwd) { return shecaChangePasswordByte(keyType, keyPath.getBytes(), oldPwd.getBytes(), newPwd.getBytes()); }
}
