/*
 * Exercises a native-backed security engine in two parallel sequences, one passing byte arrays
 * (testbyte) and one passing Java strings (teststringfunc), and prints each call's status as the
 * engine reports it through getErrorCode. Each sequence builds one engine, initialises it from a
 * key file, a password and a root certificate file, and runs the other calls only if that
 * initialisation returns 0. Inside that block, the certificate returned by the self-certificate
 * call is the value passed to the envelope, verification, detail and class/usage/date/ID queries,
 * so it must be fetched first. Both sequences end by clearing the environment, after every other
 * engine call. A static initializer loads a native library when the class is first used, and a
 * small helper narrows strings to their low bytes.
 */
package cn.com.lanbemex.foundation.security.shca;

/**
 * Package-private, so it can only be run or called from this package; all members are static and
 * there is no per-instance state.
 */
class ShcaDemo {
    /**
     * Declared native, so a call is resolved through JNI against the libraries loaded by this
     * class's static initializer rather than against any Java body.
     */
    static native int MessageBox(int i, String s,
      String s1, int j);

    static {
        try {
            	// Runs once, during class initialization, before main or either test method
            	// executes. System.loadLibrary maps the name to a platform file name, for example
            	// USER32.dll on Windows, and searches java.library.path for it.
            	System.loadLibrary("USER32");
        }
        catch(Exception e) {
            // Only failures thrown as Exception reach this message; the class then finishes
            // initializing and the demo methods still run.
            System.out.println("Load dll error");
        }
    }

    // Keeps only the low byte of each char and decodes the result with the platform charset
    static String charsToByteString(String temp) {
        // A null or empty input yields the empty string rather than null, so callers never need a
        // null check on the result.
        if( (temp==null) || (temp.length() == 0) )
            return "";
        // One byte per char, so the array length equals the string length even for chars outside
        // Latin-1.
        byte abyte0[] = new byte[temp.length()];
        for(int i = 0; i < temp.length(); i++)
            abyte0[i] = (byte)temp.charAt(i);

        // Decoding uses the platform default charset. For example 'A' (0x0041) becomes byte 0x41
        // and decodes back to 'A', while '我' (U+6211) keeps only 0x11, so any char above 0xFF does
        // not round-trip.
        temp = new String(abyte0);
        return temp;
    }

    public static void main(String args[])
    {
        // Only the string-based sequence runs from the command line; testbyte runs only when
        // something else calls it.
        teststringfunc();
    }

    /**
     * Byte-array sequence: every file name, password and message is turned into bytes with
     * getBytes(), so the engine sees them in the platform default charset.
     */
    public static void testbyte()
    {
        // One engine instance carries the whole sequence, from initialisation through the final
        // clear, and every status printed below is read back from this same object.
        ShcaSafeEngine mSafeEngine = new ShcaSafeEngine();

        String 	sUserKey = "user1.key";
        byte[] 	byUserKey = sUserKey.getBytes();
        String 	sUserKeyPassword2 = "sheca";
        byte[] 	byUserKeyPassword = sUserKeyPassword2.getBytes();
        String 	sRootCert3 = "CertChain.p7c";
        byte[] 	byRootCert = sRootCert3.getBytes();

        // The empty string yields a zero-length array, not null, so the init call always receives
        // an array for this argument.
        String	sJBKSMKey = "";
        byte[] 	byJBKSMKey = sJBKSMKey.getBytes();

        // The return value of this call is the one gate for the rest of the method; any nonzero
        // result skips every later engine call, including the clear at the end.
        int iInitRet = mSafeEngine.shecaInitEnviromentByte(2,byUserKey,byUserKeyPassword,0,2,byRootCert,byJBKSMKey);
        System.out.println(iInitRet);

        if (0 == iInitRet)
        {
            byte[] 	byEnvelopeMsg2 =null;
            byte[] 	byRealEnvelopeMsg2 =null;
            // The byte count depends on the default charset: under UTF-8 the two Chinese
            // characters take three bytes each (4 + 3 + 3 = 10), under GBK two each (4 + 2 + 2 =
            // 8). These bytes are reused later in the second envelope round trip.
            byte[] 	byData2 = "abcd我的".getBytes();

            String  sDigestData = "Digest";
            byte[]  byDigestData = sDigestData.getBytes();
            int iAlgID1 = 3;

            // The digest result is discarded; only the status is printed.
            mSafeEngine.shecaDigestByte(byDigestData,iAlgID1);
            System.out.println("shecaDigestByte return:"+mSafeEngine.getErrorCode());

            ///////////////////PEM编码及解码/////
            String  sDigestData2 = "Digest";
            byte[] bDigestData2 = sDigestData2.getBytes();
            byte[] bPEMEncodedData = null;
            byte[] bPEMDecodedData = null;

            // PEM encode followed by decode of its output is a round trip, so the decoded text
            // printed next should read "Digest" again when both calls succeed.
            bPEMEncodedData = mSafeEngine.shecaPEMEncode(bDigestData2);
            System.out.println("shecaPEMEncode return:"+mSafeEngine.getErrorCode());
            // new String needs a non-null array, so this print relies on the encode call having
            // returned one; the same holds for the decode print below.
            System.out.println(new String(bPEMEncodedData));
            bPEMDecodedData = mSafeEngine.shecaPEMDecode(bPEMEncodedData);
            System.out.println(new String(bPEMDecodedData));
            System.out.println("shecaPEMDecode return:"+mSafeEngine.getErrorCode());


            //////////////////////获取自身证书
            String sCertPath1 = "User1.der";
            byte[] byCertPath1 = sCertPath1.getBytes();
            int iAlgID = 2;
            String sSNO2 = "";
            // The returned certificate bytes (byCert2) are reused by almost every later call,
            // which is why this call comes before signing and enveloping. The serial-number
            // argument is a zero-length array.
            byte[] byCert2 = mSafeEngine.shecaGetSelfCertificateByte(iAlgID,byCertPath1,sSNO2.getBytes());
            System.out.println("shecaGetSelfCertificateByte return:"+mSafeEngine.getErrorCode());

            ////////////////////签名
            String 	sMsg4Sign = "This is a test sign";
            byte[] 	byMsg4Sign = sMsg4Sign.getBytes();
            byte[] 	byRealSigned = null;
            int iAlgID_Sign = 3;

            // The signature is kept in byRealSigned so that the verification further down can
            // check it against the same message bytes and the same algorithm id 3.
            byRealSigned = mSafeEngine.shecaSignDataByte(byMsg4Sign,iAlgID_Sign);
            System.out.println("shecaSignDataByte return:"+mSafeEngine.getErrorCode());

            ////////////////////信封
            String 	sMsg4Envel = "This is a test sign";
            byte[] 	byMsg4Envel = sMsg4Envel.getBytes();

            // Mode 1 is applied to the plain message, then mode 2 is applied to mode 1's output
            // with the same certificate; the second result is printed as text, so the pair is
            // expected to give back the original message.
            byEnvelopeMsg2 = mSafeEngine.shecaEnvelopeByte(1,byMsg4Envel,byCert2);
            System.out.println("return:"+mSafeEngine.getErrorCode());
            byRealEnvelopeMsg2 = mSafeEngine.shecaEnvelopeByte(2,byEnvelopeMsg2,byCert2);
            System.out.println("shecaEnvelopeByte return:"+mSafeEngine.getErrorCode());
            String 	sRealEnvelop = new String(byRealEnvelopeMsg2);
            System.out.println(sRealEnvelop);

            ///////////////////验证签名
            mSafeEngine.shecaVerifySignDataByte(byMsg4Sign,iAlgID_Sign,byRealSigned,byCert2);
            System.out.println("shecaVerifySignDataByte return:"+mSafeEngine.getErrorCode());


            // Repeats the mode 1 / mode 2 round trip with the mixed ASCII and Chinese bytes from
            // byData2. The text printed after it matches "abcd我的" only if encoding and decoding
            // use the same default charset.
            byte[] byEnvelopeMsgEx = mSafeEngine.shecaEnvelopeByte(1,byData2,byCert2);
            System.out.println("shecaEnvelopeByte envelope return:"+mSafeEngine.getErrorCode());
            byte[] byRealEnvelopeEx = mSafeEngine.shecaEnvelopeByte(2,byEnvelopeMsgEx,byCert2);
            System.out.println("develope return"+mSafeEngine.getErrorCode());
            sRealEnvelop = new String(byRealEnvelopeEx);
            System.out.println("shecaEnvelopeByte develope return:"+sRealEnvelop);


            //////////////////获取证书的详细信息
            int iDetailAttr = 0;

            // Attributes 1 to 19 are queried one at a time with the same certificate. Each value
            // is printed before its status, so a null result would fail in new String before the
            // status line is reached. The initial 0 is never passed.
            iDetailAttr = 1;
            byte byDetailValue[] = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 2;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 3;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 4;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 5;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 6;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 7;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 8;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 9;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 10;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 11;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 12;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 13;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 14;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 15;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 16;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 17;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 18;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());
            iDetailAttr = 19;
            byDetailValue = mSafeEngine.shecaGetCertDetailByte(byCert2,iDetailAttr);
            System.out.println(new String(byDetailValue));
            System.out.println("shecaGetCertDetailByte return:"+mSafeEngine.getErrorCode());

            /////////////////////重新设置参数
            int iSNO = 0;
            // Configuration is set to 0 in the middle of the session, after the detail queries and
            // before the certificate verification that follows.
            mSafeEngine.shecaSetConfiguration(iSNO);
            System.out.println("shecaSetConfiguration return:"+mSafeEngine.getErrorCode());


            ////////////////////验证证书是否为签名根证书签发
            mSafeEngine.shecaVerifyCertificateByte(byCert2);
            System.out.println("shecaVerifyCertificateByte return:"+mSafeEngine.getErrorCode());

            ////////////////////修改密码
            String sUserKey2 = "userkey.key";
            byte[] byUserKey2 = sUserKey2.getBytes();
            // The old and new passwords are the same string, and the key file here ("userkey.key")
            // differs from the one used at initialisation ("user1.key").
            String sOldPassword = "4f9df801";
            byte[] byOldPassword = sOldPassword.getBytes();
            String sNewPassword = "4f9df801";
            byte[] byNewPassword = sNewPassword.getBytes();
            int iAlgID_ChPK = 2;
            mSafeEngine.shecaChangePasswordByte(iAlgID_ChPK,byUserKey2,byOldPassword,byNewPassword);
            System.out.println("shecaChangePasswordByte return:"+mSafeEngine.getErrorCode());


            /////////////////GetCertClass/////////
            long lCertClass = mSafeEngine.shecaGetCertClassByte(byCert2);
            System.out.println("shecaGetCertClassByte return:"+mSafeEngine.getErrorCode()+"  ");
            System.out.println(lCertClass);

            ///////////////////GetCertUsage/////////
            long lCertUsage = mSafeEngine.shecaGetCertUsageByte(byCert2);
            System.out.println("shecaGetCertUsageByte return:"+mSafeEngine.getErrorCode()+"  ");
            System.out.println(lCertUsage);

            ///////////////////GetCertValidDate/////////
            long lCertValidDate = mSafeEngine.shecaGetCertValidDateByte(byCert2);
            System.out.println("shecaGetCertValidDateByte return:"+mSafeEngine.getErrorCode()+"  ");
            System.out.println(lCertValidDate);

            //////GetModuleNo/////////
            long lModuleNo = mSafeEngine.shecaGetModuleNo();
            System.out.print("shecaGetModuleNo return:"+mSafeEngine.getErrorCode()+"  ");
            System.out.println(lModuleNo);


            //////GetVersion/////////
            long lVersion = mSafeEngine.shecaGetVersion();
            System.out.print("shecaGetVersion return:"+mSafeEngine.getErrorCode()+"  ");
            System.out.println(lVersion);

            //////GetCertUniqueID/////////
            byte[] lUniqueID = mSafeEngine.shecaGetCertUniqueIDByte(byCert2);
            System.out.println("shecaGetCertUniqueIDByte return:"+mSafeEngine.getErrorCode()+" ");
            // The unique ID is decoded and printed only when the status is 0, which keeps new
            // String from seeing the result of a failed call; the OID lookup below uses the same
            // guard.
            if(mSafeEngine.getErrorCode()==0)
                System.out.println(new String(lUniqueID));


            //////shecaGetCertInfoByOID/////////
            String sOID = "12";
            byte[] byOID = sOID.getBytes();
            byte[] lCertInfo = mSafeEngine.shecaGetCertInfoByOIDByte(byCert2,byOID);
            System.out.println("shecaGetCertInfoByOIDByte return:"+mSafeEngine.getErrorCode()+"  ");
            if(mSafeEngine.getErrorCode()==0)
                System.out.println(new String(lCertInfo));

            ///////////////////清零环境/////////
            mSafeEngine.shecaClearEnviroment();
            System.out.println("shecaClearEnviroment return:"+mSafeEngine.getErrorCode());
        }

    }

    /**
     * String-based counterpart of testbyte with the same order of calls. It passes Java strings
     * straight through, reads paths from absolute Windows locations, and passes 1000 instead of 0
     * as the fourth init argument.
     */
    public static void teststringfunc()
    {
        ShcaSafeEngine ld = new ShcaSafeEngine();

        // The doubled backslashes are Java escapes, so the runtime path holds single backslashes.
        String 	sUserKey = "C:\\temp\\cert\\b\\UserKey.key";
        String 	sUserKeyPassword2 = "Sheca";
        String 	sRootCert3 = "C:\\temp\\cert\\b\\RootCert.der";

        String	sJBKSMKey = "";

        // The whole block depends on this call returning 0; on any other value nothing else runs
        // and the environment is never cleared.
        if ( 0 == ld.shecaInitEnviroment(2,sUserKey,sUserKeyPassword2,1000,2,sRootCert3,sJBKSMKey))
        {

            String  sDigestData = "digetst";
            int iAlgID1 = 3;

            ld.shecaDigest(sDigestData,iAlgID1);
            System.out.println("shecaDigest return:"+ld.getErrorCode());

            //////////////////////获取自身证书
            String sCertPath1 = "user1.der";
            int iAlgID = 2;
            String sSNO2 = "";
            // sCert2 is the certificate string that every later certificate call takes, so this
            // call must stay ahead of them.
            String sCert2 = ld.shecaGetSelfCertificate(iAlgID,sCertPath1,sSNO2);
            System.out.println("shecaGetSelfCertificate return:"+ld.getErrorCode());

            ////////////////////签名
            String 	sMsg4Sign = "This is a test sign";
            String 	sRealSigned = "";
            int iAlgID_Sign = 3;

            // sRealSigned holds the signature used both as the envelope input and for the
            // verification below.
            sRealSigned = ld.shecaSignData(sMsg4Sign,iAlgID_Sign);
            System.out.println("shecaSignData return:"+ld.getErrorCode());

            ////////////////////信封
            String 	sMsg4Envel = ld.shecaEnvelope(1,sRealSigned,sCert2);
            System.out.println("shecaEnvelope return:"+ld.getErrorCode());
            sMsg4Envel = ld.shecaEnvelope(2,sMsg4Envel,sCert2);
            System.out.println("shecaEnvelope return:"+ld.getErrorCode());

            ///////////////////验证签名
            int VeriRet = ld.shecaVerifySignData(sMsg4Sign,iAlgID_Sign,sRealSigned,sCert2);
            System.out.println(VeriRet);
            System.out.println("shecaVerifySignData return:"+ld.getErrorCode());


            // A mixed Chinese and ASCII string goes through the same mode 1 / mode 2 pair, with no
            // byte conversion on the Java side.
            String  sMsg4Envel6 = "我的test程序";

            sMsg4Envel6 = ld.shecaEnvelope(1,sMsg4Envel6,sCert2);
            System.out.println("shecaEnvelope return:"+ld.getErrorCode());
            sMsg4Envel6 = ld.shecaEnvelope(2,sMsg4Envel6,sCert2);
            System.out.println("shecaEnvelope return:"+ld.getErrorCode());



            //////////////////获取证书的详细信息
            int iDetailAttr = 0;
            String sDetailValue = "";

            iDetailAttr = 1;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            // Each value is printed with its attribute number as a prefix, so the output can be
            // matched with the status line that follows it.
            System.out.println("1:"+sDetailValue);
            System.out.println("shecaGetCertDetail return1:"+ld.getErrorCode());
            iDetailAttr = 2;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("2:"+sDetailValue);
            System.out.println("shecaGetCertDetail return2:"+ld.getErrorCode());
            iDetailAttr = 3;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("3:"+sDetailValue);
            System.out.println("shecaGetCertDetail return3:"+ld.getErrorCode());
            iDetailAttr = 4;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("4:"+sDetailValue);
            System.out.println("shecaGetCertDetail return4:"+ld.getErrorCode());
            iDetailAttr = 5;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("5:"+sDetailValue);
            System.out.println("shecaGetCertDetail return5:"+ld.getErrorCode());
            iDetailAttr = 6;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("6:"+sDetailValue);
            System.out.println("shecaGetCertDetail return6:"+ld.getErrorCode());
            iDetailAttr = 7;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("7:"+sDetailValue);
            System.out.println("shecaGetCertDetail return7:"+ld.getErrorCode());
            iDetailAttr = 8;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("8:"+sDetailValue);
            System.out.println("shecaGetCertDetail return8:"+ld.getErrorCode());
            iDetailAttr = 9;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("9:"+sDetailValue);
            System.out.println("shecaGetCertDetail return9:"+ld.getErrorCode());
            iDetailAttr = 10;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("10:"+sDetailValue);
            System.out.println("shecaGetCertDetail return10:"+ld.getErrorCode());
            iDetailAttr = 11;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("11:"+sDetailValue);
            System.out.println("shecaGetCertDetail return11:"+ld.getErrorCode());
            iDetailAttr = 12;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("12:"+sDetailValue);
            System.out.println("shecaGetCertDetail return12:"+ld.getErrorCode());
            iDetailAttr = 13;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("13:"+sDetailValue);
            System.out.println("shecaGetCertDetail return13:"+ld.getErrorCode());
            iDetailAttr = 14;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("14:"+sDetailValue);
            System.out.println("shecaGetCertDetail return14:"+ld.getErrorCode());
            iDetailAttr = 15;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("15:"+sDetailValue);
            System.out.println("shecaGetCertDetail return15:"+ld.getErrorCode());
            iDetailAttr = 16;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("16:"+sDetailValue);
            System.out.println("shecaGetCertDetail return16:"+ld.getErrorCode());
            iDetailAttr = 17;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("17:"+sDetailValue);
            System.out.println("shecaGetCertDetail return17:"+ld.getErrorCode());
            iDetailAttr = 18;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("18:"+sDetailValue);
            System.out.println("shecaGetCertDetail return18:"+ld.getErrorCode());
            iDetailAttr = 19;
            sDetailValue = ld.shecaGetCertDetail(sCert2,iDetailAttr);
            System.out.println("19:"+sDetailValue);
            System.out.println("shecaGetCertDetail return19:"+ld.getErrorCode());

            /////////////////////重新设置参数
            int iSNO = 0;
            // ret is reused for the configuration, certificate-check and password-change calls,
            // and each value is printed before its status.
            int ret = ld.shecaSetConfiguration(iSNO);
            System.out.println(ret);
            System.out.println("shecaSetConfiguration return:"+ld.getErrorCode());


            ////////////////////验证证书是否为签名根证书签发
            ret = ld.shecaVerifyCertificate(sCert2);
            System.out.println(ret);
            System.out.println("shecaVerifyCertificate return:"+ld.getErrorCode());

            ////////////////////修改密码
            String sUserKey2 = "userkey.key";
            String sOldPassword = "4f9df801";
            String sNewPassword = "4f9df801";
            int iAlgID_ChPK = 2;
            // As in the byte sequence, the old and new passwords are identical.
            ret = ld.shecaChangePassword(iAlgID_ChPK,sUserKey2,sOldPassword,sNewPassword);
            System.out.println(ret);
            System.out.println("shecaChangePassword return:"+ld.getErrorCode());


            /////////////////GetCertClass/////////
            long lCertClass = ld.shecaGetCertClass(sCert2);
            System.out.print("shecaGetCertClass return:"+ld.getErrorCode()+"  ");
            System.out.println(lCertClass);

            ///////////////////GetCertUsage/////////
            long lCertUsage = ld.shecaGetCertUsage(sCert2);
            System.out.print("shecaGetCertUsage return:"+ld.getErrorCode()+"  ");
            System.out.println(lCertUsage);

            ///////////////////GetCertValidDate/////////
            long lCertValidDate = ld.shecaGetCertValidDate(sCert2);
            System.out.print("shecaGetCertValidDate return:"+ld.getErrorCode()+"  ");
            System.out.println(lCertValidDate);

            //////GetModuleNo/////////
            long lModuleNo = ld.shecaGetModuleNo();
            System.out.print("shecaGetModuleNo return:"+ld.getErrorCode()+"  ");
            System.out.println(lModuleNo);


            //////GetVersion/////////
            long lVersion = ld.shecaGetVersion();
            System.out.print("shecaGetVersion return:"+ld.getErrorCode()+"  ");
            System.out.println(lVersion);

            //////GetCertUniqueID/////////
            String lUniqueID = ld.shecaGetCertUniqueID(sCert2);
            System.out.print("shecaGetCertUniqueID return:"+ld.getErrorCode()+" ");
            // Unlike the byte sequence, the ID is printed without checking the status; println of
            // a null String prints "null" rather than throwing.
            System.out.println(lUniqueID);

            //////shecaGetCertInfoByOID/////////
            String sOID = "12";
            // The OID lookup uses "12" here as well, and its result is printed unconditionally.
            String lCertInfo = ld.shecaGetCertInfoByOID(sCert2,sOID);
            System.out.print("shecaGetCertInfoByOID return:"+ld.getErrorCode()+"  ");
            System.out.println(lCertInfo);

            ///////////////////清零环境/////////
            ld.shecaClearEnviroment();
            System.out.println("shecaClearEnviroment return:"+ld.getErrorCode());
        }

    }
}
