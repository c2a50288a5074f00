package cn.com.lanbemex.foundation.security.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JsCipher's file format (RSA-wrapped DES key, DES body) and the DES/MD5 beans under it. */
public class CipherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void jsCipherFileRoundTrip() throws Exception {
        RSAKeyBox kb = new RSAKeyBox();
        kb.generateKeys();
        assertTrue(kb.getN().toString(16), kb.getN().bitLength() >= 2048);
        byte[] data = "增值税申报表 2026-12 合计:1234.56".getBytes("GBK"); // not a multiple of 8
        String name = "RZ0010012345678901234520261212101010.DAT";
        File dir = tmp.getRoot();
        assertEquals(true, JsCipher.Encrypt(dir.getPath(), name, data, kb.getNForByteStr(), kb.getEForByteStr()));
        assertArrayEquals(data, JsCipher.Decrypt(new File(dir, name), kb.getNForByteStr(), kb.getDForByteStr()));
    }

    @Test
    public void desAndMd5KnownAnswers() {
        DESCipher des = new DESCipher(CommonBean.hex2byte("133457799BBCDFF1"));
        byte[] out = new byte[8], back = new byte[8];
        des.encrypt(CommonBean.hex2byte("0123456789ABCDEF"), 0, out, 0);
        assertEquals("85e813540f0ab405", CommonBean.byte2hex(out));
        des.decrypt(out, back);
        assertEquals("0123456789abcdef", CommonBean.byte2hex(back));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonBean.byte2hex(MD5Bean.getDigest("abc")));
    }

    @Test
    public void corruptFileRefused() throws Exception {
        File f = tmp.newFile("bad.DAT");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[48]); }
        try {
            JsCipher.Decrypt(f, "161bcca714cdc289cf1f304171b94b2f336e5d381e98547581d8740231700ea1", "05");
            fail("a file with no data length must be refused");
        } catch (Exception e) {
            assertEquals("al out of range", e.getMessage());
        }
    }
}
