package cn.com.lanbemex.foundation.test.junit;

import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.xml.XmlParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NamingException;

import junit.framework.TestCase;

/**
 * JUnit 3 style test case. Each test feeds null, zero or false inputs to one SysUtil method and
 * checks the result against a fixed expectation, so together they pin down how the methods behave
 * on empty input.
 */
public class TestSysUtil extends TestCase {

    /**
     * Construct the test case
     *
     * @param name String
     */
    public TestSysUtil(String name) {
        // JUnit 3 passes the test method name here and uses it to pick which test method runs.
        super(name);
    }

    /**
     * Set up the test
     * @throws Exception under unspecified conditions
     */
    @Override
	protected void setUp() throws Exception {
        // Call the superclass first so framework setup happens before the field is reset.
        super.setUp();
        // Every test starts with a null reference, so each call below goes through a null
        // variable. Java lets that work only for static methods; an instance method would throw
        // NullPointerException before its body runs.
        sysUtil = null;
    }

    /**
     * Tear down the test
     * @throws Exception under unspecified conditions
     */
    @Override
	protected void tearDown() throws Exception {
        // Clear the field before the superclass teardown so no test leaves state for the next one.
        sysUtil = null;
        super.tearDown();
    }

    /**
     * The field of cn.com.lanbemex.foundation.util.SysUtil
     */
    private cn.com.lanbemex.foundation.util.SysUtil sysUtil = null;

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.PrintError(String)
     */
    public void testPrintError() {
        // A null message with no assertion: the test passes only if PrintError returns without
        // throwing.
        String strError = null;
        sysUtil.PrintError(strError);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.PrintException(Exception)
     */
    public void testPrintException() {
        Exception es1 = null;
        // Passes only if PrintException accepts a null exception without throwing.
        sysUtil.PrintException(es1);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.PrintMsg(String)
     */
    public void testPrintMsg() {
        String strMsg = null;
        // Passes only if PrintMsg accepts a null message without throwing.
        sysUtil.PrintMsg(strMsg);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.addToClasspath(String)
     */
    public void testAddToClasspath() {
        String jarURL = null;
        // A null jar URL must be tolerated; any exception fails the test.
        sysUtil.addToClasspath(jarURL);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.byteToObject(byte[])
     * @throws IOException under unspecified conditions
     * @throws NullPointerException under unspecified conditions
     * @throws ClassNotFoundException under unspecified conditions
     */
    public void testByteToObject() throws IOException, NullPointerException, ClassNotFoundException {
        // With null bytes the expected result is null. The declared NullPointerException still
        // fails the test if it is thrown, because JUnit reports it as an error.
        byte[] byteObject = null;
        Object expectedReturn = null;
        Object actualReturn = sysUtil.byteToObject(byteObject);
        // assertEquals on Object compares with equals, so two nulls match here.
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.formatDate(String, String)
     */
    public void testFormatDate() {
       // Both the date string and the format are null; the result must also be null.
       String str =null;
       String format=null;
       String expectedReturn = null;
       String actualReturn = sysUtil.formatDate(str,format );
       assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.formatDouble(String, String)
     */
    public void testFormatDouble() {
        // A null value and a null pattern must give null, not an empty or zero string.
        String data = null;
        String newpattern = null;
        String expectedReturn = null;
        String actualReturn = sysUtil.formatDouble(data, newpattern);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.formatDoubleE(String)
     */
    public void testFormatDoubleE() {
        // A null input must give null back.
        String data = null;
        String expectedReturn = null;
        String actualReturn = sysUtil.formatDoubleE(data);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.get2String(int)
     */
    public void testGet2String() {
       // For the value 0, null is expected, so any padded text such as "00" would fail this test.
       int i_num=0;

       String expectedReturn = null;
       String actualReturn = sysUtil.get2String(i_num);
       assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getAddNumNY(String, int)
     */
    public void testGetAddNumNY() {
      // A null base with an offset of 0 must give null.
      String currentNY = null;
      int num=0;

      String expectedReturn = null;
      String actualReturn = sysUtil.getAddNumNY(currentNY, num);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getBoolean(String)
     */
    public void testGetBoolean() {
      // A null string must map to false.
      String s=null;

      boolean expectedReturn = false;
      boolean actualReturn = sysUtil.getBoolean(s);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getCurrentNY()
     */
    public void testGetCurrentNY() {
        // The current year and month, as "yyyyMM".
        String expectedReturn = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        String actualReturn = sysUtil.getCurrentNY();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getDay()
     */
    public void testGetDay() {
        // The current day of the month, as "dd".
        String expectedReturn = new java.text.SimpleDateFormat("dd").format(new java.util.Date());
        String actualReturn = sysUtil.getDay();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getDynamicClasspath()
     */
    public void testGetDynamicClasspath() {
        // Two null references compare equal. Any list, even an empty one, fails because equals is
        // then called on the list.
        ArrayList expectedReturn = null;
        ArrayList actualReturn = sysUtil.getDynamicClasspath();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getInt(String)
     */
    public void testGetInt() throws NumberFormatException {
        // A null string must parse to 0 rather than throw NumberFormatException.
        String str = null;
        int expectedReturn = 0;
        int actualReturn = sysUtil.getInt(str);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getInt(String, String)
     */
    public void testGetInt1() throws NumberFormatException {
      // Both arguments are null and the expected result is 0.
      String field=null;
      String dateString=null;

      int expectedReturn = 0;
      int actualReturn = sysUtil.getInt(field,dateString);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getMonth()
     */
    public void testGetMonth() {
        // The current month, as "MM".
        String expectedReturn = new java.text.SimpleDateFormat("MM").format(new java.util.Date());
        String actualReturn = sysUtil.getMonth();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getObjectFromHashMap(Map, Object)
     */
    public void testGetObjectFromHashMap() {
      // A null map with a null key must return null rather than throw.
      Object fieldname=null;
      HashMap hm = null;      
      Object expectedReturn = null;
      Object actualReturn = sysUtil.getObjectFromHashMap(hm,fieldname);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getObjectFromHashMap(Map, Object, Object)
     */
    public void testGetObjectFromHashMap1() {
      // The default value is itself null, so this cannot tell "default used" apart from "lookup
      // returned null".
      HashMap hm = null;
       Object fieldname = null;
       Object defaultvalue = null;

      Object expectedReturn = null;
      Object actualReturn = sysUtil.getObjectFromHashMap(hm,fieldname, defaultvalue);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getPropFromFile(String)
     * @throws Exception under unspecified conditions
     */
    public void testGetPropFromFile() throws Exception {
        // A null file name must give null Properties rather than an empty instance, since an empty
        // one is not equal to null.
        String fileName = null;
        Properties expectedReturn = null;
        Properties actualReturn = sysUtil.getPropFromFile(fileName);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getPropValue(Properties, String)
     */
    public void testGetPropValue() {
      // A null Properties object with a null key must give null.
      String sparam=null;
      Properties p = null;
       
      String expectedReturn = null;
      String actualReturn = sysUtil.getPropValue(p,sparam);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getRandomNum(long, long)
     */
    public void testGetRandomNum() {
      // max and min are both 0, so the range is empty. The expected result is null, not "0".
      long max=0;
      long min=0;

      String expectedReturn = null;
      String actualReturn = sysUtil.getRandomNum(max,min);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getRandomStr(int)
     */
    public void testGetRandomStr() {
      // A length of 0 must give null rather than an empty string, because "" does not equal null.
      int length=0;

      String expectedReturn = null;
      String actualReturn = sysUtil.getRandomStr(length);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getSqlDate(java.lang.String)
     */
    public void testGetSqlDate() {
      // A null date string must give a null java.sql.Date.
      String dateStr=null;

      Date expectedReturn =null;
      Date actualReturn = sysUtil.getSqlDate(dateStr);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getStackTraceAsString(Throwable)
     */
    public void testGetStackTraceAsString() {
      // A null throwable must give null rather than empty text.
      Exception e=null;

      String expectedReturn = null;
      String actualReturn = sysUtil.getStackTraceAsString(e);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getStaticClasspath()
     */
    public void testGetStaticClasspath() {
        // The classpath this JVM was started with.
        String expectedReturn = System.getProperty("java.class.path");
        String actualReturn = sysUtil.getStaticClasspath();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getSysDate()
     */
    public void testGetSysDate() {
        // The current date and time, as "yyyy-MM-dd hh:mm:ss"; read before and after the call, as
        // the second may turn in between.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String expectedReturn = format.format(new java.util.Date());
        String actualReturn = sysUtil.getSysDate();
        if (!expectedReturn.equals(actualReturn))
            expectedReturn = format.format(new java.util.Date());
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getSysDate(String)
     */
    public void testGetSysDate1() {
      // A null format must give null.
      String formatString=null;

      String expectedReturn = null;
      String actualReturn = sysUtil.getSysDate(formatString);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getSysDateYYYYMM()
     */
    public void testGetSysDateYYYYMM() {
        // The current year and month, as "yyyyMM".
        String expectedReturn = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        String actualReturn = sysUtil.getSysDateYYYYMM();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getSysDateYYYYMMDD()
     */
    public void testGetSysDateYYYYMMDD() {
        // The current date, as "yyyyMMdd".
        String expectedReturn = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        String actualReturn = sysUtil.getSysDateYYYYMMDD();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.getYear()
     */
    public void testGetYear() {
        // The current year, as "yyyy".
        String expectedReturn = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
        String actualReturn = sysUtil.getYear();
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.isLeapyear(int)
     */
    public void testIsLeapyear() {
      // The year 0 must report false.
      int year=0;
       
      boolean expectedReturn = false;
      boolean actualReturn = sysUtil.isLeapyear(year);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.isValidDate(java.lang.String)
     */
    public void testIsValidDate() {
      // A null value must be treated as an invalid date, so the result must be false.
      String value=null;
       
      boolean expectedReturn = false;
      boolean actualReturn = sysUtil.isValidDate(value);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.objectToByte(Object)
     * @throws IOException under unspecified conditions
     * @throws NullPointerException under unspecified conditions
     */
    public void testObjectToByte() throws IOException, NullPointerException {
        // For arrays, assertEquals compares references with Object.equals. It passes only when
        // both are null; two equal but distinct byte arrays would not match.
        Object someObject = null;
        byte[] expectedReturn = null;
        byte[] actualReturn = sysUtil.objectToByte(someObject);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.objectToString(Object)
     * @throws IOException under unspecified conditions
     * @throws NullPointerException under unspecified conditions
     */
    public void testObjectToString() throws IOException, NullPointerException {
        // A null object must serialize to null rather than to text.
        Object someObject = null;
        String expectedReturn = null;
        String actualReturn = sysUtil.objectToString(someObject);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.postData(String, byte[])
     * @throws MalformedURLException under unspecified conditions
     * @throws IOException under unspecified conditions
     */
    public void testPostData() throws MalformedURLException, IOException {
        // Passes only if a null URL and null data give a null reply with no exception. A
        // MalformedURLException or IOException makes the test error out.
        String serverUrl = null;
        byte[] sendData = null;
        byte[] expectedReturn = null;
        byte[] actualReturn = sysUtil.postData(serverUrl, sendData);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.printClasspath()
     */
    public void testPrintClasspath() {
        // No assertion: the test passes if printing the classpath does not throw.
        sysUtil.printClasspath();
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.readFromStream(java.io.InputStream)
     * @throws IOException under unspecified conditions
     */
    public void testReadFromStream() throws IOException {
        // A null stream must give a null array. Array comparison is by reference, as above.
        InputStream in = null;
        byte[] expectedReturn = null;
        byte[] actualReturn = sysUtil.readFromStream(in);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.readFromStream(java.io.InputStream, int)
     * @throws IOException under unspecified conditions
     */
    public void testReadFromStream1() throws IOException {
        // A null stream with a maximum length of 0 must give null.
        InputStream in = null;
        int maxLength = 0;
        byte[] expectedReturn = null;
        byte[] actualReturn = sysUtil.readFromStream(in, maxLength);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.readFromStream(java.io.InputStream, int, int)
     * @throws IOException under unspecified conditions
     */
    public void testReadFromStream2() throws IOException {
        // A null stream with initial and maximum sizes of 0 must give null.
        InputStream in = null;
        int initsize = 0;
        int maxsize = 0;
        byte[] expectedReturn = null;
        byte[] actualReturn = sysUtil.readFromStream(in, initsize, maxsize);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.readObjectFromFile(String)
     */
    public void testReadObjectFromFile() {
        // A null file name must give null rather than throw.
        String filename = null;
        Object expectedReturn = null;
        Object actualReturn = sysUtil.readObjectFromFile(filename);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.readWriteData(InputStream, OutputStream)
     * @throws IOException under unspecified conditions
     */
    public void testReadWriteData() throws IOException {
        // Null streams on both sides must report false.
        InputStream in = null;
        OutputStream out = null;
        boolean expectedReturn = false;
        boolean actualReturn = sysUtil.readWriteData(in, out);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.savePropToFile(Properties, String, String)
     * @throws IOException under unspecified conditions
     */
    public void testSavePropToFile() throws IOException {
        // No assertion: all-null arguments must not throw.
        Properties propobj = null;
        String fullpath = null;
        String comments = null;
        sysUtil.savePropToFile(propobj, fullpath, comments);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.sendTextMsgToJmsServer(javax.naming.Context, String, String, Map, String)
     * @throws JMSException under unspecified conditions
     * @throws NamingException under unspecified conditions
     */
    public void testSendTextMsgToJmsServer() throws JMSException, NamingException {
        // All arguments are null; any JMSException or NamingException fails the test.
        Context ic = null;
        String connectionFactory = null;
        String destPath = null;
        HashMap headHashMap = null;
        String content = null;
        sysUtil.sendTextMsgToJmsServer(ic,connectionFactory,destPath, headHashMap,content);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.sendTextMsgToLocalJmsServer(String, String, Map, String)
     * @throws JMSException under unspecified conditions
     * @throws NamingException under unspecified conditions
     */
    public void testSendTextMsgToLocalJmsServer() throws JMSException, NamingException {
      // Passes only if no exception is thrown with all-null arguments.
      String factoryName=null;
      String destPath=null;
      String  content=null; 
      HashMap headHashMap=null;
       
      sysUtil.sendTextMsgToLocalJmsServer(factoryName,destPath, headHashMap,content);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.sendTextMsgToRemoteJmsServer(String, String, String, String, Map, String)
     * @throws JMSException under unspecified conditions
     * @throws NamingException under unspecified conditions
     */
    public void testSendTextMsgToRemoteJmsServer() throws JMSException, NamingException {
        // Six null arguments; the test passes only if nothing is thrown.
        String contextInitial = null;
        String contractIP = null;
        String connectionFactory = null;
        String destPath = null;
        HashMap headHashMap = null;
        String  content=null; 
        
        sysUtil.sendTextMsgToRemoteJmsServer(contextInitial,contractIP,connectionFactory,destPath,headHashMap,content);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.stringToObject(String)
     * @throws IOException under unspecified conditions
     * @throws NullPointerException under unspecified conditions
     */
    public void testStringToObject() throws IOException, NullPointerException {
        // A null string must deserialize to null.
        String someString = null;
        Object expectedReturn = null;
        Object actualReturn = sysUtil.stringToObject(someString);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.transXmlParseResultToSqlList(XmlParseResult)
     */
    public void testTransXmlParseResultToSqlList() {
      // A null parse result must give a null list, not an empty one.
      XmlParseResult rs=null;

      ArrayList expectedReturn = null;
      ArrayList actualReturn = sysUtil.transXmlParseResultToSqlList(rs);
      assertEquals("return value", expectedReturn, actualReturn);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.translateStringToArrayList(String, String)
     */
    public void testTranslateStringToArrayList() {
      // The order is source first, then delimiter, which is the reverse of the local declarations
      // above. Both are null here, so swapping them would not be caught.
      String divide=null;
      String sou=null;
      ArrayList expectedReturn = null;
      ArrayList actualReturn = sysUtil.translateStringToArrayList(sou, divide);
      assertEquals("return value", expectedReturn, actualReturn);
      
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.writeObjectToFile(Object, String)
     */
    public void testWriteObjectToFile() {
        // No assertion: a null object and a null file name must not throw.
        Object object = null;
        String filename = null;
        sysUtil.writeObjectToFile(object,filename);
    }

    /**
     * The test method cn.com.lanbemex.foundation.util.SysUtil.writeStream(InputStream, OutputStream)
     * @throws IOException under unspecified conditions
     */
    public void testWriteStream() throws IOException {
        // No assertion: null input and output streams must not throw.
        InputStream in = null;
        OutputStream out = null;
        sysUtil.writeStream(in,out);
    }
}
