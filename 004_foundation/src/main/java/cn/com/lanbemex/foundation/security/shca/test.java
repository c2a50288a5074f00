/*
 * Exercises the ShcaSafeEngine wrapper from a console run, calling one engine operation after
 * another and printing the engine's error code after each. One run starts by initialising the
 * engine with a key file, password and root certificate, and stops at once if that returns
 * non-zero. Later steps depend on earlier ones: the certificate read from the key store feeds
 * enveloping, verification and detail queries, and the signature is reused for verification. Each
 * run ends by clearing the engine environment. A String-based path and a byte-array path mirror
 * each other, plus a small char-to-byte helper and a native dialog binding.
 */
package cn.com.lanbemex.foundation.security.shca;

class test {
  /**
   * Binds to a native function in the library loaded by the static block below. If that load
   * failed, calling this throws UnsatisfiedLinkError.
   */
  static native int MessageBox(int hWnd, String text, String caption, int type);

  /**
   * Narrows each char to its low 8 bits and decodes the bytes with the platform default charset.
   * 'A' (0x41) becomes byte 0x41 and then "A"; a char above 0xFF loses its high byte. Returns ""
   * for null or empty input rather than throwing.
   */
  static String native2unicode(String nativebyte)
  {
    if ((nativebyte == null) || (nativebyte.length() == 0)) {
      return "";
	}
    // One byte per char, so the array length equals the input length before decoding.
    byte retnun[] = new byte[nativebyte.length()];
	for(int i = 0;i<nativebyte.length();i++) {
	  retnun[i] = (byte)nativebyte.charAt(i);
	}
    return new String(retnun);
  }

  static {
	// System.loadLibrary maps the bare name to the platform file name. Any Throwable, including
	// UnsatisfiedLinkError on systems without the library, is caught and reported, so class
	// loading still succeeds.
	try
    {
      System.loadLibrary("USER32");
      }catch(Throwable ex){
      System.out.println("Load dll error") ;
      }
  }
  /**
   * Calls the String-based engine API in order on a single engine instance. The status shown after
   * each step comes from getErrorCode, not from the call's own return value, so a failed step does
   * not stop the rest of the run.
   */
  public static void teststringfunc()
  {
    ShcaSafeEngine my = new ShcaSafeEngine();

    String mystring="This is a test file";

	// A non-zero result aborts before any other engine call, since every later step needs the
	// initialised environment.
	int ii = my.shecaInitEnviroment(2,"C:\\temp\\cert\\b\\UserKey.key","Sheca",1000,2,"C:\\temp\\cert\\b\\RootCert.der","");
    if (ii!=0)
	{
		return ;
    }

    // The digest result is printed nowhere and is overwritten by the signature below; only its
    // error code is shown.
    mystring = my.shecaDigest("digetst",3);
    System.out.println("shecaDigest return:"+my.getErrorCode());
    String cert = my.shecaGetSelfCertificate(2,"user1.der","");
    System.out.println("shecaGetSelfCertificate return:"+my.getErrorCode());
    // mystring now holds the signature of the literal text, which both the envelope round trip and
    // the verification below reuse.
    mystring = my.shecaSignData("This is a test sign",3);
    System.out.println("shecaSignData return:"+my.getErrorCode());
    // Mode 1 wraps the data for the certificate just read; mode 2 on the next call takes that
    // output back, so decode should match the signature if both calls succeed.
    String encode = my.shecaEnvelope(1, mystring, cert);
    System.out.println("shecaEnvelope return:"+my.getErrorCode());
    String decode = my.shecaEnvelope(2, encode, cert);
    System.out.println("shecaEnvelope return:"+my.getErrorCode());
    // Verification is given the same plain text, the same mode value 3 used for signing and the
    // signature from above; its integer result is printed before the error code.
    int i = my.shecaVerifySignData("This is a test sign",3, mystring, cert);
    System.out.println(i);
    System.out.println("shecaVerifySignData return:"+my.getErrorCode());

    //envelope with non-ASCII characters
    encode = my.shecaEnvelope(1, "我的test程序", cert);
    System.out.println("shecaEnvelope return:"+my.getErrorCode());
    // Repeats the envelope round trip with mixed CJK and ASCII text, so the String path is tried
    // with non-ASCII characters.
    decode = my.shecaEnvelope(2, encode, cert);
    System.out.println("shecaEnvelope return:"+my.getErrorCode());

    // Queries detail items 1 through 19 of the same certificate, printing each value and then the
    // error code tagged with its index.
    String item = my.shecaGetCertDetail(cert, 1);
	System.out.println("1:" + item);
    System.out.println("shecaGetCertDetail return1:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 2);
	System.out.println("2:" + item);
	System.out.println("shecaGetCertDetail return2:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 3);
	System.out.println("3:" + item);
    System.out.println("shecaGetCertDetail return3:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 4);
    System.out.println("4:" + item);
	System.out.println("shecaGetCertDetail return4:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 5);
	System.out.println("5:" + item);
    System.out.println("shecaGetCertDetail return5:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 6);
	System.out.println("6:" + item);
    System.out.println("shecaGetCertDetail return6:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 7);
	System.out.println("7:" + item);
	System.out.println("shecaGetCertDetail return7:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 8);
    System.out.println("8:" + item);
	System.out.println("shecaGetCertDetail return8:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 9);
	System.out.println("9:" + item);
    System.out.println("shecaGetCertDetail return9:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 10);
	System.out.println("10:" + item);
	System.out.println("shecaGetCertDetail return10:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 11);
	System.out.println("11:" + item);
    System.out.println("shecaGetCertDetail return11:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 12);
	System.out.println("12:" + item);
    System.out.println("shecaGetCertDetail return12:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 13);
	System.out.println("13:" + item);
	System.out.println("shecaGetCertDetail return13:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 14);
    System.out.println("14:" + item);
	System.out.println("shecaGetCertDetail return14:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 15);
	System.out.println("15:" + item);
    System.out.println("shecaGetCertDetail return15:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 16);
	System.out.println("16:" + item);
	System.out.println("shecaGetCertDetail return16:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 17);
    System.out.println("17:" + item);
	System.out.println("shecaGetCertDetail return17:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 18);
	System.out.println("18:" + item);
    System.out.println("shecaGetCertDetail return18:"+my.getErrorCode());
	item = my.shecaGetCertDetail(cert, 19);
	System.out.println("19:" + item);
    System.out.println("shecaGetCertDetail return19:"+my.getErrorCode());

	//verifyCertificate
    i = my.shecaSetConfiguration(0);
    System.out.println(i);
    System.out.println("shecaSetConfiguration return:"+my.getErrorCode());
    // Runs after shecaSetConfiguration(0), so verification works under whatever setting value 0
    // selects.
    i = my.shecaVerifyCertificate(cert);
    System.out.println(i);
    System.out.println("shecaVerifyCertificate return:"+my.getErrorCode());
    //changepassword
	i = my.shecaChangePassword(2,"userkey.key","4f9df801","4f9df801");
	System.out.println(i);
	System.out.println("shecaChangePassword return:"+my.getErrorCode());
	// Class, usage and valid-date results are longs; each prints on the same line after its error
	// code.
	long iii = my.shecaGetCertClass(cert);
	System.out.print("shecaGetCertClass return:"+my.getErrorCode()+"  ");
	System.out.println(iii);
	iii = my.shecaGetCertUsage(cert);
	System.out.print("shecaGetCertUsage return:"+my.getErrorCode()+"  ");
	System.out.println(iii);
	iii = my.shecaGetCertValidDate(cert);
	System.out.print("shecaGetCertValidDate return:"+my.getErrorCode()+"  ");
	System.out.println(iii);
	iii = my.shecaGetModuleNo();
	System.out.print("shecaGetModuleNo return:"+my.getErrorCode()+"  ");
	System.out.println(iii);
	iii = my.shecaGetVersion();
	System.out.print("shecaGetVersion return:"+my.getErrorCode()+"  ");
	System.out.println(iii);

    String sinfo = my.shecaGetCertUniqueID(cert);
    System.out.print("shecaGetCertUniqueID return:"+my.getErrorCode()+" ");
	System.out.println(sinfo);

	// The OID is passed as a plain string; the result is printed whatever the error code.
	String oid = "12";
	sinfo = my.shecaGetCertInfoByOID(cert,oid);
	System.out.print("shecaGetCertInfoByOID return:"+my.getErrorCode()+"  ");
	System.out.println(sinfo);

    // Last engine call; my is not used after the environment is cleared.
    my.shecaClearEnviroment();
	System.out.println("shecaClearEnviroment return:"+my.getErrorCode());

    }



    /**
     * Mirrors the String-based run through the byte-array API. Inputs come from String.getBytes,
     * so they are encoded with the platform default charset.
     */
    public static void testbyte()
	{
      ShcaSafeEngine my = new ShcaSafeEngine();

	  String mystring="This is a test file";
	  mystring = "user1.key";
	  byte[] key = mystring.getBytes();
	  mystring = "sheca";
      byte[] pwd = mystring.getBytes();
      mystring = "CertChain.p7c";
      byte[] root = mystring.getBytes();
	  mystring = "";
	  // An empty string gives a zero-length array, not null, for the root password.
	  byte[] rootpwd = mystring.getBytes();


      //init
	  int ii = my.shecaInitEnviromentByte(2,key,pwd,0,2,root,rootpwd);
      // Prints the init result and aborts on any non-zero value, as in the String path.
      System.out.println(ii);
      if (ii!=0)
	   {
	     return ;
       }

      //digest
	   mystring = "Digest";
	   byte[] idata = mystring.getBytes();
       // The digest bytes are never printed; bytereturn is reused for the PEM output and then the
       // signature.
       byte[] bytereturn = my.shecaDigestByte(idata,3);
       System.out.println("shecaDigestByte return:"+my.getErrorCode());

       // PEM
	   mystring = "Digest";
	   idata = mystring.getBytes();
     bytereturn = my.shecaPEMEncode(idata);
	   System.out.println("shecaPEMEncode return:"+my.getErrorCode());
       System.out.println(new String(bytereturn));
	   // Decoding the PEM output should give back "Digest"; both results are printed as
	   // default-charset text.
	   idata = my.shecaPEMDecode(bytereturn);
	   System.out.println(new String(idata));
	   System.out.println("shecaPEMDecode return:"+my.getErrorCode());

	   //getcert
	   mystring = "User1.der";
  	   idata = mystring.getBytes();
	   mystring = "";
	   // key is reused here as an empty password for reading the certificate; the original key
	   // bytes are no longer needed after init.
	   key = mystring.getBytes();
	   byte[] cert = my.shecaGetSelfCertificateByte(2,idata,key);
       System.out.println("shecaGetSelfCertificateByte return:"+my.getErrorCode());

       //signdata
	   mystring = "This is a test sign";
	   idata = mystring.getBytes();
	   // idata still holds the sign text; it is the input both to the envelope round trip and to
	   // verification below.
	   bytereturn = my.shecaSignDataByte(idata,3);
       System.out.println("shecaSignDataByte return:"+my.getErrorCode());

	   //envelope
       byte[] encode = my.shecaEnvelopeByte(1,idata, cert);
       System.out.println("return:"+my.getErrorCode());
	   byte[] decode = my.shecaEnvelopeByte(2,encode, cert);
	   System.out.println("shecaEnvelopeByte return:"+my.getErrorCode());
       String tep = new String(decode);
	   System.out.println(tep);

	   //verifysign
	   int i = my.shecaVerifySignDataByte(idata, 3, bytereturn,cert);
	   System.out.println("shecaVerifySignDataByte return:"+my.getErrorCode());

	   //envelope with non-ASCII characters
	   mystring = "abcd我的";
	   // The text is encoded with the default charset and the decoded bytes are rebuilt with the
	   // same charset, so the printed text matches the input only when both runs share one default
	   // charset.
	   encode = my.shecaEnvelopeByte(1, mystring.getBytes(), cert);
	   System.out.println("shecaEnvelopeByte envelope return:"+my.getErrorCode());
	   decode = my.shecaEnvelopeByte(2,encode, cert);
	   System.out.println("develope return"+my.getErrorCode());
       mystring = new String(decode);
	   System.out.println("shecaEnvelopeByte develope return:"+mystring);

	  // Fetches detail items 1 through 19; new String(item) throws NullPointerException if a call
	  // returns null.
	  byte[] item = my.shecaGetCertDetailByte(cert, 1);
      System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 2);
	  System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 3);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 4);
      System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 5);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());

	  item = my.shecaGetCertDetailByte(cert, 6);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 7);
	  System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 8);
      System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 9);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());

      item = my.shecaGetCertDetailByte(cert, 10);
	  System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 11);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 12);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 13);
	  System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 14);
      System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());

	  item = my.shecaGetCertDetailByte(cert, 15);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 16);
	  System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 17);
      System.out.println(new String(item));
	  System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 18);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());
	  item = my.shecaGetCertDetailByte(cert, 19);
	  System.out.println(new String(item));
      System.out.println("shecaGetCertDetailByte return:"+my.getErrorCode());

	  //verifyCertificate
       i = my.shecaSetConfiguration(0);
       System.out.println("shecaSetConfiguration return:"+my.getErrorCode());
      // As in the String path, this verification follows shecaSetConfiguration(0).
      i = my.shecaVerifyCertificateByte(cert);
      System.out.println("shecaVerifyCertificateByte return:"+my.getErrorCode());

	  //changepassword
	  mystring = "userkey.key";
	  key = mystring.getBytes();
	  mystring = "4f9df801";
      pwd = mystring.getBytes();
	  mystring = "4f9df801";
      byte[] newpwd = mystring.getBytes();
	  // Old and new password bytes come from the same literal, so a successful change keeps the
	  // password.
	  i = my.shecaChangePasswordByte(2,key,pwd,newpwd);
	  System.out.println("shecaChangePasswordByte return:"+my.getErrorCode());
	  long iii = my.shecaGetCertClassByte(cert);
	  System.out.println("shecaGetCertClassByte return:"+my.getErrorCode()+"  ");
	  System.out.println(iii);
	  iii = my.shecaGetCertUsageByte(cert);
	  System.out.println("shecaGetCertUsageByte return:"+my.getErrorCode()+"  ");
	  System.out.println(iii);
	  iii = my.shecaGetCertValidDateByte(cert);
	  System.out.println("shecaGetCertValidDateByte return:"+my.getErrorCode()+"  ");
	  System.out.println(iii);
	  iii = my.shecaGetModuleNo();
	  System.out.print("shecaGetModuleNo return:"+my.getErrorCode()+"  ");
	  System.out.println(iii);
	  iii = my.shecaGetVersion();
	  System.out.print("shecaGetVersion return:"+my.getErrorCode()+"  ");
	  System.out.println(iii);
      byte[] sinfo = my.shecaGetCertUniqueIDByte(cert);
      System.out.println("shecaGetCertUniqueIDByte return:"+my.getErrorCode()+" ");
	  // Printing is guarded so the unique ID is decoded only when the error code is 0.
	  if (my.getErrorCode()==0)
	  {
        System.out.println(new String(sinfo));
       }

	   // The OID travels as its default-charset bytes; its result is printed only when the error
	   // code is 0.
	   String oid = "12";
	   byte[] byteoid = oid.getBytes();
	   sinfo = my.shecaGetCertInfoByOIDByte(cert,byteoid);
	   System.out.println("shecaGetCertInfoByOIDByte return:"+my.getErrorCode()+"  ");
	   if (my.getErrorCode()==0)
		{
	      System.out.println(new String(sinfo));
	     }

	   // Ends the byte-array run by clearing the environment set up at the start.
	   my.shecaClearEnviroment();
	   System.out.println("shecaClearEnviroment return:"+my.getErrorCode());
   }
  /**
   * Only the String-based run starts from main; testbyte is not called here.
   */
  public static void main(String[] args) 	{
       teststringfunc();
    }
}
