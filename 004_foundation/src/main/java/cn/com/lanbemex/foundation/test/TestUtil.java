/*
 * Collects standalone checks for the utility layer. main itself only converts a short string from
 * GB2312 to UTF-8 through StringUtil and prints the result. zipFile builds an in-memory zip from a
 * single file or a directory tree and returns its bytes, which testZip writes to disk. The
 * remaining methods time substring search, roll a debug log at 20 MB, and exercise file copy,
 * properties, Base64, XML rule and business rule verification, and the CA client's upload, encrypt
 * and decrypt calls.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.verifyparser.VerifyParseResult;
import cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser;
import cn.com.lanbemex.foundation.xml.SimpleXmlParser;
import cn.com.lanbemex.foundation.xml.XmlParseResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TestUtil {
	
	
	public static void main(String[] args) {
		System.out.println(StringUtil.convertString("aaa", "GB2312", "UTF-8"));
	}
	
	public static void testZip() {
		FileUtil.writeBytesToFile("c:/temp/9999.zip", TestUtil.zipFile("c:/temp/"));
	}
	
	/**
	 * Returns null after printing the trace when any step throws, so a caller gets either the
	 * archive bytes produced after close or null. File contents are copied through a 2048-byte
	 * buffer.
	 */
	public static byte[] zipFile(String filepath) {
		try {
			String souPath = FileUtil.formatFilePath(filepath);
			int BUFFER = 2048;
			File file=null;
			byte[] zBuffer = null;
			ZipOutputStream zipOutputStream=null;
			
			ByteArrayOutputStream base = new ByteArrayOutputStream();
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(base));
			
			byte dataByte[] = new byte[BUFFER];
			
			file = new File(souPath);					
			if (file.isDirectory()) {
				BufferedInputStream origin = null;
				ArrayList fileList = new ArrayList();
				// fileList is filled in place by readFileList and then copied into a String array
				// for indexed access.
				FileUtil.readFileList(fileList, souPath);
				System.out.println(new StringBuffer("souPath::").append(souPath).toString());
				String[] filelist = new String[fileList.size()];
				fileList.toArray(filelist);
				for (int i = 0; i < filelist.length; i++) {
					FileInputStream fos = new FileInputStream(filelist[i]);
					System.out.println(filelist[i]);
					// The text removed from each path is the fixed c:\temp\ literal, not souPath,
					// so entry names do not follow the filepath argument.
					String en = StringUtil.deleteStr(filelist[i],"c:\\temp\\");
					System.out.println(en);
					origin = new BufferedInputStream(fos, BUFFER);
					ZipEntry entry = new ZipEntry(en);
					// putNextEntry also closes the previous entry, so each file's bytes land under
					// its own entry.
					zipOutputStream.putNextEntry(entry);
					int count;
					// read returns -1 at end of file, and the last chunk can be shorter than
					// BUFFER, so only count bytes are written each time.
					while ((count = origin.read(dataByte, 0, BUFFER)) != -1) {
						zipOutputStream.write(dataByte, 0, count);
					}
					zipOutputStream.flush();
					origin.close();
				}				
			} else {
				// 单个文件直接作为一个条目压缩
				FileInputStream fos = new FileInputStream(souPath);
				BufferedInputStream origin = new BufferedInputStream(fos,
						BUFFER);
				// A single file is stored under its bare name, with no directory part.
				ZipEntry entry = new ZipEntry(file.getName());
				zipOutputStream.putNextEntry(entry);
				int count;
				while ((count = origin.read(dataByte, 0, BUFFER)) != -1) {
					zipOutputStream.write(dataByte, 0, count);
				}
				zipOutputStream.flush();
				origin.close();
			}
			
			// close writes the zip central directory and flushes the buffered stream into base, so
			// toByteArray must come after it to get a complete archive.
			zipOutputStream.close();
			zBuffer = base.toByteArray();
			return zBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	} 
	
	 
	/**
	 * Reads an XML file, strips its comments with XmlUtil, then times 1000 calls of String.indexOf
	 * against 1000 calls of the local indexOf for the <!-- marker and prints both elapsed times.
	 */
	public static void testXml() {
		String s = FileUtil.readFile("C:/TEMP/FB34.xml"); 
		
		
		
		s = XmlUtil.deleteXmlComment(s);
		
		long l = System.currentTimeMillis();
		String ss = "<!--";
		for (int j=0;j<1000;j++)
		s.indexOf(ss, 0);
		System.out.println(new StringBuffer("string indexof waste time::").append(System.currentTimeMillis()-l).toString());
		long ii = System.currentTimeMillis();
		for (int j=0;j<1000;j++)
		indexOf(s,ss);
		System.out.println(new StringBuffer("XmlUtil indexof waste time::").append(System.currentTimeMillis()-ii).toString());
	}
	
	/**
	 * Brute-force search that tries each start i from 0 to sourceCount - targetCount, compares
	 * character by character and returns the first full match or -1. For example, source abcab
	 * with target ab gives 0, and with target ca gives 2. An empty target returns 0, and a target
	 * longer than the source skips the loop and returns -1.
	 */
	public static int indexOf(String source, String target) {
		final int sourceCount = source.length();
        final int targetCount = target.length();

		for (int i = 0; i <= sourceCount - targetCount; i++) {
			boolean f = true;

			for ( int j=0;j < targetCount;j++) {
				if (source.charAt(i+j) != target.charAt(j)) {
					f = false;
					break;
				}
			}
			if (f)
				return i;
		}
		return -1;
	}
	
	/**
	 * Appends message to a fixed log file. When the file is larger than 20*1024*1024 = 20971520
	 * bytes, the old backup is deleted and the log is renamed to the _bak name, so the write goes
	 * to the freed original path. Only one backup is kept, and because the size check runs before
	 * writing, the log can pass the limit by one message.
	 */
	public static void writeDAOLogFile(String message) {
		String zip_path = "c:///DAO_DEBUG_SQL_CLAUSE.TXT";
		String bak_path = new StringBuffer(zip_path).append("_bak").toString();
		File zip = new File(zip_path);
		File bak = new File(bak_path);
        
		if (FileUtil.getSize(zip_path) > 20*1024*1024) {
		    FileUtil.deleteFile(bak_path);
	        zip.renameTo(bak);
		}
           
		FileUtil.writeFile(zip_path, message, true);
	}
	
    /**
     * 测试copy
     *
     */
	public static void testCopy() {
		FileUtil.copyFile("E:/MyJavaProject/JdlsETax3.0/deploy/setup/Ejb/JdlsApp/config","c:/temp/config");
        
	}
    
    /**
     * 测试properties
     *
     */
	public static void testProperties() {
		// Prints the value stored under one property key, a list split from a fixed string on
		// commas, and the Base64 encoding of a fixed word.
		Properties props = null;
		try {
			props = SysUtil.getPropFromFile("c:/prop.txt");
		} catch (Exception ex) { ex.printStackTrace(); }
		
		System.out.println(SysUtil.getPropValue(props,"是"));
		
		ArrayList l = SysUtil.translateStringToArrayList("aaaaaa",",");
	
		System.out.println(l);
		
		String s = Base64.encode("dalderix");
		
		System.out.println(s);
	}
    	
    /**
     * 测试verifyDataFiles
     *
     */
	private static void verifyDataFiles(String[] args) {
		// Checks in two stages. The data file is first parsed against the XML file rule ZZSSB, and
		// only a successful parse result, keyed by its own rule name, goes on to the verify rules
		// SB_FLZLY. Each of the three outcomes is printed and also written to the error file.
		String XmlFileRules = "E:\\MyJavaProject\\JdlsFoundation\\VerifyTester\\config\\XmlFileRules\\总局_一般纳税人总局增值税申报_ZZSSB_RULE.xml";
		String VerifyRules = "E:\\MyJavaProject\\JdlsFoundation\\VerifyTester\\config\\VerifyRules\\总局_一般纳税人总局增值税申报_SB_FLZLY_VerifyRules.xml";
		String DATA_FILE_PATH = "E:\\MyJavaProject\\JdlsFoundation\\VerifyTester\\100000000000001\\8\\SB_1_100000000000001_20040102_1";
		String XMLRULEID = "ZZSSB";
		String VERIFY_RULE_ID = "SB_FLZLY";
		String errorl = "c:\\temp\\error.txt";
		SimpleXmlParser sc = SimpleXmlParser.getInstance(XmlFileRules);
		XmlParseResult xmr = sc.parseRead(DATA_FILE_PATH, XMLRULEID);
		
		if (xmr.isSuccess()) {
		    System.out.println("XML数据文件通过校验!");

		    HashMap hm = new HashMap();
		    hm.put(xmr.getXmlFileRule().getRuleName(), xmr);
		    
		    VerifyRulesParser vrs = VerifyRulesParser.getInstance(VerifyRules);
		    VerifyParseResult vpr = vrs.parse(hm, VERIFY_RULE_ID);
		    
		    if (vpr.isSuccess()) {
		    	System.out.println(new StringBuffer("恭喜你!").append("业务逻辑校验通过").append(",校验结果为[").append(vpr.getResultMsg()).append("]").toString());
		    	FileUtil.writeFile(errorl, new StringBuffer("恭喜你!").append("业务逻辑校验通过").append(",校验结果为[").append(vpr.getResultMsg()).append("]").toString(), false);
		    } else {
		    	System.out.println(new StringBuffer("业务逻辑校验未通过").append(",校验结果为[").append(vpr.getResultMsg()).append("]").toString());
		    	FileUtil.writeFile(errorl, new StringBuffer("业务逻辑校验未通过").append(",校验结果为[").append(vpr.getResultMsg()).append("]").toString(), false);
		    }

		} else {
			System.out.println(new StringBuffer("XML数据文件校验未通过").append(",错误为[").append(xmr.getErrorMsg()).append("]").toString());
			FileUtil.writeFile(errorl, new StringBuffer("XML数据文件校验未通过").append(",错误为[").append(xmr.getErrorMsg()).append("]").toString(), false);
		}
	}

    /**
     * 测试文件读写
     *
     */
	public static void testFile()  {
		// Copies one file's text into another through readFile and writeFile, then opens a socket
		// and sets a 222 ms read timeout, ignoring any IOException from either step.
		FileUtil.writeFile("c:/temp/new.txt", FileUtil.readFile("c:/temp/data.xml"));
        
		try {
			Socket socket = new Socket("", 111);
			socket.setSoTimeout(222);
		} catch (IOException ex) {
		}
	}

	
    /**
     * 测试ArrayList
     *
     */
	public static void testArrayList() {
		// Nested lists print through toString as [[1, 2, 3], [4, 5, 6]].
		ArrayList test = new ArrayList();
		ArrayList a1 = new ArrayList();
		a1.add("1");
		a1.add("2");
		a1.add("3");
		test.add(a1);
		
		ArrayList a2 = new ArrayList();
		a2.add("4");
		a2.add("5");
		a2.add("6");
		test.add(a2);
		
		String b = test.toString();
		System.out.println(b);
	}

	
    /**
     * 测试上传公钥及加解密
     *
     */
    public static void testUploadUserCert() {
        // Runs three CA calls with one account: upload the public key read from a file, encrypt a
        // fixed string, then decrypt the bytes that encrypt returned. A failed upload does not
        // stop the later calls. If encryption fails, b stays null and that null is what decrypt
        // receives.
        byte[] userPublicCert = FileUtil.readFileToBytes("F:\\jdlssoft\\CA加解密服务器\\RevenueCert\\13900000001\\publicKey.dat");
        JdlsCAInvoker jc = JdlsCAInvoker.getInstance("192.168.2.194", 12345);
        
        String CANo = "13900000001";
        String password = "PASSWORD_PLACEHOLDER";
        SecurityResult res = jc.uploadUserCert(CANo, password, userPublicCert);
        if (res.isSuccess()) {
        	System.out.println("上传公钥成功!");
        } else {
        	System.out.println(new StringBuffer("上传公钥失败,错误为[").append(res.getResultMsg()).append("]!").toString());
        }
        
        byte[] b = null;
        // getBytes uses the platform default charset, and this text is plain ASCII, so its bytes
        // are the same under the common charsets.
        res = jc.encrypt(CANo, password, "ok999999999999999999".getBytes());
        if (res.isSuccess()) {
            System.out.println("加密成功!");
            b = res.getOutData();
            System.out.println(new String(b));
        } else {
        	System.out.println(new StringBuffer("加密失败,错误为[").append(res.getResultMsg()).append("]!").toString());
        }
        System.out.println("\r\n");
        
        res = jc.decrypt(CANo, password, b);
        if (res.isSuccess()) {
            System.out.println("解密成功!");
            b = res.getOutData();
            System.out.println(new String(b));
        } else {
        	System.out.println(new StringBuffer("解密失败,错误为[").append(res.getResultMsg()).append("]!").toString());
        }
    }
    


	
}
