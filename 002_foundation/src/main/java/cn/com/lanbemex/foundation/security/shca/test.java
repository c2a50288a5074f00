/*
 * Drives ShcaSafeEngine through a complete session twice: once with String arguments
 * (teststringfunc) and once with byte arrays (testbyte). Both build one engine and initialise it
 * from a key file and a root certificate. Only when that returns 0 do they run, in order: digest,
 * fetching their own certificate, signing, envelope and open, signature verification, certificate
 * fields 1 to 19, configuration, certificate verification, password change, certificate and module
 * queries, and finally clearing the environment. The certificate fetched early is the shared value
 * fed to every later certificate call, and most calls are followed by a print of getErrorCode().
 */
package cn.com.lanbemex.foundation.security.shca;

/**
 * Package-private holder for the static session routines and the native2unicode helper; main is
 * the entry point.
 */
class test {

	static {
		// Catches Throwable rather than Exception because a missing library surfaces as
		// UnsatisfiedLinkError, an Error; the class therefore still initialises and only a later
		// MessageBox call would fail.
		try {
			System.loadLibrary("USER32");
		} catch (Throwable e) {
			System.out.println("Load dll error");
		}

	}

	/**
	 * Narrows each char to one byte by casting, keeping only its low 8 bits, then decodes those
	 * bytes with the platform default charset. 'A' (0x41) survives as "A", while U+4E2D becomes
	 * byte 0x2D, which reads back as "-" in an ASCII-compatible charset. Null or empty input
	 * yields "" rather than null.
	 */
	static String native2unicode (String mystring) {
		String returnstring ="";
		byte[] byteout;
		
		if ((mystring != null) && mystring.length() != 0) {
			// One byte per char, so the array length equals the string length, whatever the chars'
			// code points are.
			byteout = new byte[mystring.length()];
			for(int i=0;i<mystring.length();i++){
				byteout[i] = (byte)mystring.charAt(i);
			}
			returnstring = new String(byteout);
			
		}
		return returnstring;
	}

	/**
	 * Declared native with no Java body; the JVM links it on first call against the library loaded
	 * in the static block.
	 */
	static native int MessageBox(int i, String s1, String s2, int j);
	
    /**
     * Runs the String-based sequence on a fresh engine; every step after the init is skipped
     * silently when init does not return 0.
     */
    public static void teststringfunc(){
        ShcaSafeEngine my = new ShcaSafeEngine();
        int ii;
        String cert;
        String item;
        String sinfo;
    	
        String mystring="This is a test file";
        
        // The key file, the root certificate and the other arguments are fixed in place. A nonzero
        // result skips the whole block with nothing printed.
        ii= my.shecaInitEnviroment(2,"C:\\temp\\cert\\b\\UserKey.key","Sheca", 1000, 2, "C:\\temp\\cert\\b\\RootCert.der","");
        if (ii==0){
        	mystring = my.shecaDigest("digetst",3);
            System.out.println("shecaDigest return:"+my.getErrorCode());
        	// The certificate returned here is kept in cert and reused as the recipient or
        	// verifier for every later envelope, verify and detail call.
        	cert = my.shecaGetSelfCertificate(2,"user1.der","");
            System.out.println("shecaGetSelfCertificate return:"+my.getErrorCode());
        	mystring = my.shecaSignData("This is a test sign",3);
            System.out.println("shecaSignData return:"+my.getErrorCode());
        	String encode = my.shecaEnvelope(1,mystring, cert);
            System.out.println("shecaEnvelope return:"+my.getErrorCode());
        	String decode = my.shecaEnvelope(2,encode, cert);
            System.out.println("shecaEnvelope return:"+my.getErrorCode());
        	// Verification repeats the exact literal and mode 3 used for signing; changing either
        	// on one side only would make the check compare different input.
        	ii = my.shecaVerifySignData("This is a test sign",3,mystring, cert);
            System.out.println(ii);
            System.out.println("shecaVerifySignData return:"+my.getErrorCode());
            
            
        	//以下是有关中文测试
        	encode = my.shecaEnvelope (1, "我的test程序", cert);
            // Repeats the round trip on a string that mixes Chinese and ASCII characters, to see
            // whether non-ASCII text comes back intact.
            System.out.println("shecaEnvelope return:"+my.getErrorCode());
        	decode = my.shecaEnvelope(2,encode, cert);
            System.out.println("shecaEnvelope return:"+my.getErrorCode());
            
            
        	// Queries detail items 1 to 19 one index at a time, printing each value and then the
        	// error code for that index.
        	item = my.shecaGetCertDetail(cert, 1);
            System.out.println("1:"+item);
            System.out.println("shecaGetCertDetail return1:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,2);
            System.out.println("2:"+item);
            System.out.println("shecaGetCertDetail return2:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,3);
            System.out.println("3:"+item);
            System.out.println("shecaGetCertDetail return3:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,4);
            System.out.println("4:"+item);
            System.out.println("shecaGetCertDetail return4:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,5);
            System.out.println("5:"+item);
            System.out.println("shecaGetCertDetail return5:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,6);
            System.out.println("6:"+item);
            System.out.println("shecaGetCertDetail return6:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,7);
            System.out.println("7:"+item);
            System.out.println("shecaGetCertDetail return7:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,8);
            System.out.println("8:"+item);
            System.out.println("shecaGetCertDetail return8:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,9);
            System.out.println("9:"+item);
            System.out.println("shecaGetCertDetail return9:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,10);
            System.out.println("10:"+item);
            System.out.println("shecaGetCertDetail return10:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,11);
            System.out.println("11:"+item);
            System.out.println("shecaGetCertDetail return11:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,12);
            System.out.println("12:"+item);
            System.out.println("shecaGetCertDetail return12:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,13);
            System.out.println("13:"+item);
            System.out.println("shecaGetCertDetail return13:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,14);
            System.out.println("14:"+item);
            System.out.println("shecaGetCertDetail return14:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,15);
            System.out.println("15:"+item);
            System.out.println("shecaGetCertDetail return15:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,16);
            System.out.println("16:"+item);
            System.out.println("shecaGetCertDetail return16:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,17);
            System.out.println("17:"+item);
            System.out.println("shecaGetCertDetail return17:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,18);
            System.out.println("18:"+item);
            System.out.println("shecaGetCertDetail return18:"+my.getErrorCode());
        	item = my.shecaGetCertDetail(cert,19);
            System.out.println("19:"+item);
            System.out.println("shecaGetCertDetail return19:"+my.getErrorCode());
            
            
        	// Configuration 0 is set immediately before verifying the certificate, so that
        	// verification runs under this setting.
        	ii=my.shecaSetConfiguration(0);
            System.out.println(ii);
            System.out.println("shecaSetConfiguration return:"+my.getErrorCode());
        	ii=my.shecaVerifyCertificate(cert);
            System.out.println(ii);
            System.out.println("shecaVerifyCertificate return:"+my.getErrorCode());
            
            
        	// Uses mode 2, the same first argument as the init call, with a key file name relative
        	// to the working directory.
        	ii=my.shecaChangePassword(2, "userkey.key","4f9df801", "4f9df801");
            System.out.println(ii);
            System.out.println("shecaChangePassword return:"+my.getErrorCode());
            
        	// The class, usage and validity results are longs and are printed after the error code
        	// of each query.
        	long iii=my.shecaGetCertClass(cert);
            System.out.print("shecaGetCertClass return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
        	iii=my.shecaGetCertUsage(cert);
            System.out.print("shecaGetCertUsage return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
        	iii=my.shecaGetCertValidDate(cert);
            System.out.print("shecaGetCertValidDate return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
           
        	// Module number and version take no certificate argument and depend only on the
        	// initialised engine.
        	iii=my.shecaGetModuleNo();
            System.out.print("shecaGetModuleNo return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
        	iii=my.shecaGetVersion();
            System.out.print("shecaGetVersion return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
           
           sinfo=my.shecaGetCertUniqueID(cert);
           System.out.print("shecaGetCertUniqueID return:"+my.getErrorCode()+" ");
           System.out.println(sinfo);
           
           // sinfo is reused: it first holds the OID string "12" passed in, and is then
           // overwritten with the returned information.
           sinfo = "12";
           sinfo=my.shecaGetCertInfoByOID(cert, sinfo);
           System.out.print("shecaGetCertInfoByOID return:"+my.getErrorCode()+"  ");
           System.out.println(sinfo);
           
        	// Clearing comes last because every earlier call relies on the environment set up by
        	// the init.
        	my.shecaClearEnviroment();
            System.out.println("shecaClearEnviroment return:"+my.getErrorCode());
        }
    	
    }
    
    /**
     * Byte-array counterpart of teststringfunc. All inputs are built with getBytes() and results
     * are read back with new String(), both in the platform default charset.
     */
    public static void testbyte(){
        ShcaSafeEngine my = new ShcaSafeEngine();
        int i;
        long iii;
        byte[] root,key,pwd,newpwd,bytereturn,rootpwd,encode,decode,byteoid,cert;
        byte[] idata;
        byte[] item;
        byte[] sinfo;
        String mystring;
        String tep;
        String oid;
    	
        // mystring serves only as a scratch carrier: each literal is converted to bytes right
        // away, then the variable is reassigned.
        mystring="This is a test file";
        mystring="user1.key";
        key=mystring.getBytes();
        mystring="sheca";
        pwd=mystring.getBytes();
        mystring="CertChain.p7c";
        root=mystring.getBytes();
        mystring="";
        rootpwd=mystring.getBytes();
        
        // Unlike the String path, the init result is printed before it is tested for 0.
        i=my.shecaInitEnviromentByte(2,key,pwd, 0, 2, root, rootpwd);
        System.out.println(i);
        if (i==0)
        {
        	mystring="Digest";
        	idata=mystring.getBytes();
        	bytereturn=my.shecaDigestByte(idata,3);
            System.out.println("shecaDigestByte return:"+my.getErrorCode());
        	
        	//Test the PEM en(de)code
        	mystring="Digest";
        	idata=mystring.getBytes();
        	bytereturn = my.shecaPEMEncode(idata); 
            System.out.println("shecaPEMEncode return:"+my.getErrorCode());
            System.out.println(new String(bytereturn));
        
        	idata=my.shecaPEMDecode(bytereturn); 
            System.out.println(new String(idata));
            System.out.println("shecaPEMDecode return:"+my.getErrorCode());
        	
        	mystring="User1.der";
			idata = mystring.getBytes();
			mystring = "";
			key = mystring.getBytes();
			// The certificate name is passed as bytes, with an empty array as the second path
			// argument.
			cert = my.shecaGetSelfCertificateByte(2, idata, key);

			System.out.println("shecaGetSelfCertificateByte return:"
					+ my.getErrorCode());

			mystring = "This is a test sign";
			idata = mystring.getBytes();
			bytereturn = my.shecaSignDataByte(idata, 3);
			System.out.println("shecaSignDataByte return:" + my.getErrorCode());

			// Unlike the String path, the envelope wraps the original text idata, not the
			// signature, so the decoded print should reproduce "This is a test sign".
			encode = my.shecaEnvelopeByte(1, idata, cert);
			System.out.println("return:" + my.getErrorCode());

			decode = my.shecaEnvelopeByte(2, encode, cert);
			System.out
					.println("shecaEnvelopeByte return:" + my.getErrorCode());

			tep = new String(decode);
			System.out.println(tep);

			i = my.shecaVerifySignDataByte(idata, 3, bytereturn, cert);

			System.out.println("shecaVerifySignDataByte return:"
					+ my.getErrorCode());

			mystring = "abcd我的";
			// getBytes and new String both use the default charset, so the printed text matches
			// the input only if that charset can encode the Chinese characters.
			encode = my.shecaEnvelopeByte(1, mystring.getBytes(), cert);
			System.out.println("shecaEnvelopeByte envelope return:"
					+ my.getErrorCode());
			decode = my.shecaEnvelopeByte(2, encode, cert);
			System.out.println("develope return" + my.getErrorCode());

			mystring = new String(decode);
			System.out.println("shecaEnvelopeByte develope return:" + mystring);

			// Same detail indices 1 to 19 as the String path; each result is turned into a String
			// in the default charset before printing.
			item = my.shecaGetCertDetailByte(cert, 1);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 2);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 3);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 4);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 5);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			
			item = my.shecaGetCertDetailByte(cert, 6);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			item = my.shecaGetCertDetailByte(cert, 7);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 8);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 9);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 10);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			
			item = my.shecaGetCertDetailByte(cert, 11);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			item = my.shecaGetCertDetailByte(cert, 12);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 13);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 14);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 15);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			
			item = my.shecaGetCertDetailByte(cert, 16);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			item = my.shecaGetCertDetailByte(cert, 17);
			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 18);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());

			item = my.shecaGetCertDetailByte(cert, 19);

			System.out.println(new String(item));
			System.out.println("shecaGetCertDetailByte return:"
					+ my.getErrorCode());
			
			
        	i=my.shecaSetConfiguration(0);
            System.out.println("shecaSetConfiguration return:"+my.getErrorCode());
            
        
        	i=my.shecaVerifyCertificateByte(cert);
            System.out.println("shecaVerifyCertificateByte return:"+my.getErrorCode());
            
        	mystring="userkey.key";
        	key=mystring.getBytes();
        	mystring="4f9df801";
        	pwd=mystring.getBytes();
        	mystring="4f9df801";
        	newpwd=mystring.getBytes();
        	// Rebuilds key and the password arrays from new literals, because key and pwd still
        	// hold the earlier values.
        	i=my.shecaChangePasswordByte(2, key,pwd, newpwd);
            System.out.println("shecaChangePasswordByte return:"+my.getErrorCode());
            
        	iii=my.shecaGetCertClassByte(cert);
            System.out.println("shecaGetCertClassByte return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
        	iii=my.shecaGetCertUsageByte(cert);
            System.out.println("shecaGetCertUsageByte return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
        	iii=my.shecaGetCertValidDateByte(cert);
            System.out.println("shecaGetCertValidDateByte return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
           
        	iii=my.shecaGetModuleNo();
            System.out.print("shecaGetModuleNo return:"+my.getErrorCode()+"  ");
           System.out.println(iii);
        	iii=my.shecaGetVersion();
            System.out.print("shecaGetVersion return:"+my.getErrorCode()+"  ");
            System.out.println(iii);

           sinfo = my.shecaGetCertUniqueIDByte(cert);
           System.out.println("shecaGetCertUniqueIDByte return:"+my.getErrorCode()+" ");
			// The unique ID is turned into a String only when the error code is 0, so a failed
			// call never reaches new String(sinfo).
			if (my.getErrorCode() == 0) {
				System.out.println(new String(sinfo));
			}

			oid = "12";
			byteoid = oid.getBytes();

			// Passes OID "12" as bytes. As with the unique ID, the result is printed only when the
			// error code is 0.
			sinfo = my.shecaGetCertInfoByOIDByte(cert, byteoid);
			System.out.println("shecaGetCertInfoByOIDByte return:" + my.getErrorCode() + "  ");
			if (my.getErrorCode() == 0) {
				System.out.println(new String(sinfo));
			}
			// end test get byte data
			my.shecaClearEnviroment();
			// The clear is issued after the final query, because every earlier call relies on the
			// initialised environment.
			System.out.println("shecaClearEnviroment return:"
					+ my.getErrorCode());
        }
    }
 	
    /**
     * Runs only the String-based sequence; the command-line arguments are ignored.
     */
    public static void main(String[] argsp) {
    	teststringfunc();
    }
}
