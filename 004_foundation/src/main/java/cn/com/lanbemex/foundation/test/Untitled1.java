/*
 * JavaBean with private fields and plain getters and setters, used by main to exercise
 * JavaBeanClass.getProperty and setProperty. The calls use property names in varying letter case
 * and values whose types differ from the fields. main then reads a text file, removes line breaks,
 * Base64-decodes it and writes the bytes to another file. toString turns blob into text.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.JavaBeanClass;
import cn.com.lanbemex.foundation.util.StringUtil;

public class Untitled1{
	private String p1;
	private String propLhy1;
	private int propLhy2;
	private boolean plhy3;
	private int id;
	private double d1;
	private float d2;
	private long d3;
	private String dz;
	private String xm;
	/**
	 * Only the setter fills blob, and toString depends on it being non-null.
	 */
	private byte[] blob;
	private String clob;

	public byte[] getBlob() {
		return blob;
	}

	public String getClob() {
		return clob;
	}

	public double getD1() {
		return d1;
	}

	public float getD2() {
		return d2;
	}

	public long getD3() {
		return d3;
	}

	public String getDz() {
		return dz;
	}

	public int getId() {
		return id;
	}

	public String getP1() {
		return p1;
	}

	public String getPropLhy1() {
		return propLhy1;
	}

	public int getPropLhy2() {
		return propLhy2;
	}

	public String getXm() {
		return xm;
	}

	public boolean isPlhy3() {
		return plhy3;
	}

	public Untitled1() {
		super();
	}
	
	public static void main(String args[]){
		Untitled1 test = new Untitled1();
		Object o = new Integer(121212);
		// Prints java.lang.Integer, the runtime class of the boxed value.
		System.out.println( o.getClass().getName() );
		
		test.setP1("123");
		test.setPlhy3(false);
		test.setPropLhy1("i love you1");
		test.setPropLhy2(123456);
		
		try{
			// This first block reads values stored through the plain setters; the second block,
			// after the setProperty calls, shows what those calls changed.
			System.out.println(JavaBeanClass.getProperty(test, "PROPLHY1"));
			System.out.println(JavaBeanClass.getProperty(test, "PROPlhy2"));
			System.out.println(JavaBeanClass.getProperty(test, "p1"));
			System.out.println(JavaBeanClass.getProperty(test, "Plhy3"));
			JavaBeanClass.setProperty(test, "PROPLhY1", "我的人");
			JavaBeanClass.setProperty(test, "PROPLhY2", new Integer(9999999));
			JavaBeanClass.setProperty(test, "Plhy3", new Boolean(true));
			// The field types here are long, float and double, but the values passed are a String,
			// a Double and a String, so the outcome rests on JavaBeanClass's conversion. If any
			// call throws, the rest of the try block is skipped, the trace is printed, and the
			// file step below still runs.
			JavaBeanClass.setProperty(test, "d3", "3");
			JavaBeanClass.setProperty(test, "d2", new Double(47777.123)); 
			JavaBeanClass.setProperty(test, "d1", "6");
			
			System.out.println("==============");
			System.out.println(JavaBeanClass.getProperty(test, "PROPLHY1"));
			System.out.println(JavaBeanClass.getProperty(test, "PROPlhy2"));
			System.out.println(JavaBeanClass.getProperty(test, "p1"));
			System.out.println(JavaBeanClass.getProperty(test, "Plhy3"));
			System.out.println(JavaBeanClass.getProperty(test, "d2"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		String txt = FileUtil.readFile( "c://1.txt" );
		// CRLF pairs are stripped so the decoder gets the encoded text as one run, and the decoded
		// bytes are written out unchanged.
		byte[] by = Base64.decode( StringUtil.replaceStr( txt, "\r\n", "" ) );
		FileUtil.writeBytesToFile( "c://111.xls", by );
		
		
	}
	public void setBlob(byte[] blob) {
		this.blob = blob;
	}
	public void setClob(String clob) {
		this.clob = clob;
	}
	public void setD1(double d1) {
		this.d1 = d1;
	}
	public void setD2(float d2) {
		this.d2 = d2;
	}
	public void setD3(long d3) {
		this.d3 = d3;
	}
	public void setDz(String dz) {
		this.dz = dz;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setP1(String p1) {
		this.p1 = p1;
	}
	public void setPlhy3(boolean plhy3) {
		this.plhy3 = plhy3;
	}
	public void setPropLhy1(String propLhy1) {
		this.propLhy1 = propLhy1;
	}
	public void setPropLhy2(int propLhy2) {
		this.propLhy2 = propLhy2;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	
	public String toString(){
		 // Decodes blob with the platform default charset; if blob was never set, the String
		 // constructor throws NullPointerException.
		 return new String( blob );
	}
}
