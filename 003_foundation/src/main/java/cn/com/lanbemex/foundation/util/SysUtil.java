/*
 * Static helpers for random strings and numbers, console output, property files, date text, number
 * parsing, stream copying, Java serialization round trips, reflective XML and JMS calls, and a
 * small binary request format. The request path runs from sendRequestToSlpt to buildSlptRequest,
 * which zips files through a temporary directory, then to hashMapToBytes (a 64-byte fixed header
 * plus body) and postData (HTTP POST), and back through parseSlptResponse and bytesToHashMap,
 * which reads the same header layout. The HEAD_* and BODY_DATA constants are the map keys shared
 * by both directions of that encoding. Two static generators, created once in the static
 * initializer, are reconfigured and read on each getRandomStr and getRandomNum call, and the
 * temporary directory names come from getRandomStr.
 */
package cn.com.lanbemex.foundation.util;

import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysUtil {
    
    /**
     * Used only by transXmlParseResultToSqlList, to log a failed reflective call.
     */
    private final static transient Log log =
        LogFactory.getLog(SysUtil.class);
    
    /**
     * 通信时头结构固定为String[]{ 
     *     长度为22的发送者常量标识,
     *     长度为4的处理代码,
     *     是否有Data数据包标志(0表示没有、1表示有),
     *     加密标识(0表示不加密，1表示加密),
     *     压缩标识(0表示不压缩，1表示压缩), 
     *     长度为27的保留字, 
     *     长度为8的创建日期
     *     data数据包字节数组
     * }
     */
    public static final int MAX_HEAD_LENGTH = 64;
    /**
     * Map keys for the header fields and body used by hashMapToBytes and bytesToHashMap; the field
     * widths 22+4+1+1+1+27+8 add up to MAX_HEAD_LENGTH of 64 bytes.
     */
    public static final String HEAD_SENDER = "sender";
    public static final String HEAD_ACTION_CODE = "action_code";
    public static final String HEAD_HAS_BODY = "has_body";
    public static final String HEAD_IS_CRYPT = "is_crypt";
    public static final String HEAD_IS_COMPRESS = "is_compress";
    public static final String HEAD_RESERVE = "reserve";
    public static final String HEAD_CREATE_DATE = "create_date";
    public static final String BODY_DATA = "data";
    
    /**
     * Action code that parseSlptResponse turns into an exception instead of reading a body.
     */
    public static final String CONST_HANDLE_FAIL = "8001";

    
    /**
     * Shared generators: the static block creates and seeds them once, and each getRandomNum or
     * getRandomStr call reconfigures them before reading a value.
     */
    private static RandomNum randNum = null;
    private static RandomStrg randStr = null;
    
    static {
        randNum = new RandomNum();
        // Any exception from generateRandomObject is swallowed, so loading this class does not
        // fail because of the generators.
        try {
            randNum.generateRandomObject();
        } catch (Exception e) {
            
        }
        
        randStr = new RandomStrg();
        // getRandomStr output is limited to ASCII letters and digits; only the length changes per
        // call.
        randStr.setCharset("a-zA-Z0-9");
        try {
            randStr.generateRandomObject();
        } catch (Exception e) {
            
        }
    }
    
    
    /**
     * 获取随机字母数字串
     * @param length 长度
     * @return String 随机字母数字串
     */
    public static String getRandomStr(int length) {
        // The length is passed to the generator as a string, and because randStr is shared, each
        // call sets it again before reading.
        randStr.setLength(String.valueOf(length));
        return randStr.getRandom();
    }
    
    /**
     * 获取最小数和最大数之间的随机数
     * @param min 最小数
     * @param max 最大数
     * @return String 随机数
     */
    public static String getRandomNum(long min, long max) {
        // The caller's bounds go straight to the shared generator, and the value is returned
        // through toString.
        randNum.setRange(min, max);
        return randNum.getRandom().toString();
    }
    
    
    /**
     * Private, so the class is used only through its static members.
     */
    private SysUtil() {
    }

    public static void PrintMsg(String msg) {
        System.out.println(msg);
    }

    public static void PrintError(String msg) {
        System.err.println(msg);
    }

    /**
     * Sends the message and the full stack trace to standard error through getStackTraceAsString.
     */
    public static void PrintException(Exception e) {
        PrintError(getStackTraceAsString(e));
    }

    /**
     * 返回异常的堆栈信息。
     */
    public static String getStackTraceAsString(Exception e) {
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(ostr);
        e.printStackTrace(writer);
        // Without this flush, text still buffered in the PrintWriter would be missing from
        // ostr.toString().
        writer.flush();
        // Result layout: a message line, the trace, then a trailing newline; a null message shows
        // as "null".
        return "Exception message:"+e.getMessage()+"\n" + ostr.toString() + "\n";
    }

    /**
     * 从文件中读取配置串。
     */
    public static Properties getPropFromFile(final String filename)
        throws Exception {
        // A blank file name falls back to this file, resolved against the working directory; a
        // missing file makes the FileInputStream constructor throw FileNotFoundException.
        String cfgfile = "lsshow.cfg";
        if (filename.trim().length() != 0) {
            cfgfile = filename;
        }
        Properties prop = new Properties();
        InputStream is = new FileInputStream(cfgfile);
        if (null == is) {
            throw new Exception("文件：" + cfgfile + "不存在！");
        }
        prop.load(is);
        return prop;

    }

    /**
     * 用key获配置对象里面获取值。
     */
    public static String getPropValue(Properties prop, String sparam) {
        try {
            // Properties.load reads bytes as ISO 8859-1, so the key is converted into that form
            // before the lookup and the found value is converted back to GB2312 text. Any
            // exception is printed and turns into an empty string.
            String svalue =
                StringUtil.ISO8859_1ToGB2312((String) prop
                    .get(StringUtil.GB2312ToISO8859_1(sparam)));
            return svalue;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * 保存配置到文件。
     * @throws IOException
     */
    public static void savePropToFile(
        Properties properties,
        String filename,
        String header)
        throws IOException {
        // Overwrites any existing file; Properties.store writes the header as a comment line, then
        // a timestamp comment, then the entries.
        FileOutputStream propsfile = new FileOutputStream(filename);
        properties.store(propsfile, header);
        propsfile.close();
    }
    
    
 
    /**
     * 获取num的2位字符串表示,如果只有一位则前面加"0"
         * @param num int
         * @return String
     */
    public static String get2String(int num){        
        // Example: 7 gives "07", while 12 and 123 are returned unchanged. A negative single digit
        // such as -5 already has length 2, so it comes back as "-5".
        String text = Integer.toString(num);
        if (text.length() == 1){
            text = "0" + text;            
        }
        return text;
    }
    
    
    
    /**
     * 取本年份。
     * 
     * @return String
     */
    public static String getYear() {
        //定义日期格式化器。
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        //获取当前日期，并格式化成字符串返回。
        return dateFormat.format(new Date());
    }
    
    /**
     * 取本月份。
     * 
     * @return String
     */
    public static String getMonth() {
        //定义日期格式化器。
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        //获取当前日期，并格式化成字符串返回。
        return dateFormat.format(new Date());
    }
    
    /**
     * 取今天号。
     * 
     * @return String
     */
    public static String getDay() {
        //定义日期格式化器。
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        //获取当前日期，并格式化成字符串返回。
        return dateFormat.format(new Date());
    }
    
    /**
     * 格式化显示当前年月。
     * 
     * @return String
     */
    public static String getCurrentNY() {
        //定义日期格式化器。
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        //获取当前日期，并格式化成字符串返回。
        return dateFormat.format(new Date());
    }
    
    /**
     * 在当前年月加上numMonth得到新的年月。
     * 
     * @return String
     */
    public static String getAddNumNY(String currentNY, int numMonth) {
    	//取得日期的年。
    	String ny=currentNY;
    	// The first four characters are the year and the next two the month, so the input needs at
    	// least six digits. Example: month 11 plus 3 gives 14; the first loop moves one year
    	// forward and leaves 2, returned as "02". January minus 13 gives -12; the second loop runs
    	// twice and ends at month 12 two years earlier.
    	int year = Integer.parseInt(ny.substring(0, 4));
    	int month = Integer.parseInt(ny.substring(4,6));
    	month += numMonth;
    	while(month>12) {
    		year++;
    		month -= 12;
    	}
    	while(month<1) {
    		year--;
    		month += 12;
    	}
    	// Single-digit months get a leading zero so the result keeps the yyyyMM width.
    	if(month<10)
    		return year+String.valueOf("0"+month);
    	else
    		return year+String.valueOf(month);
    }
    
    /**
     * 判断该年份是否为闰年。
     * 
     * @return boolean
     */
    public static boolean isLeapyear(int year){
    	// Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 2024 and 2000 are
    	// leap years, and 1900 is not.
    	return (((year % 4 == 0) && (year % 100 != 0)) || ((year % 100 == 0) && (year % 400 == 0)));
    }
    
    /**
     * 用于将InputStream写入到OutputStream。
     */
    public static void writeStream(InputStream is,OutputStream os) throws IOException {
    	// Copies all of is into os in chunks of up to 2048 bytes, flushing after each chunk so
    	// every byte has reached os on return. Neither stream is closed; the caller keeps
    	// ownership of both.
    	int BUFFER_LEN = 2048; 
    	byte[] bytes=new byte[BUFFER_LEN];
    	BufferedInputStream bis = new BufferedInputStream(is,BUFFER_LEN);
    	BufferedOutputStream bos = new BufferedOutputStream(os,BUFFER_LEN);
    	//从输入流中读取buffer_len大小字节并写入到输出流中。
    	
    	int c = 0;
    	while ((c = bis.read(bytes)) != -1 )
    	{
    		bos.write(bytes,0,c);
    		bos.flush();
    	}
    }
    
    /**
     * 读取流到字节数组。
     */
    public static byte[] readFromStream(InputStream is,int len) throws IOException{
        // Uses offset 0, so the array holds exactly len bytes.
        return readFromStream(is,0,len);
    }
    
    public static byte[] readFromStream(InputStream is,int start,int len) throws IOException{
    	// The array has start+len bytes; the first start bytes stay zero and the data fills the
    	// rest. Example: start 4 and len 10 give a 14-byte array with the data at indices 4 to 13.
    	byte[] bytes = new byte[start + len];
        int count = 0;
        // A read may return fewer bytes than asked, so the loop repeats until len bytes have
        // arrived; a stream that ends first raises EOFException. With len 0 nothing is read.
        for (int totalRead = 0; totalRead < len; totalRead += count){
    	    count = is.read(bytes,start + totalRead,len-totalRead);
    	    if (count < 0) throw new EOFException();
        }
    	return bytes;    	
    }  
    
    /**
     * 将输入流转成字符串
     * @param in
     * @return String
     * @throws IOException
     */
    public static String inputStreamToString(InputStream in) throws IOException
    {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        // Each chunk of up to 4096 bytes is decoded separately with the platform default charset.
        for (int n; (n = in.read(b)) != -1;)
        {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }
    
    /**
     * Drains the stream into memory through writeStream, so the whole content must fit in one byte
     * array.
     */
    public static byte[] readFromStream(InputStream is) throws IOException{
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        writeStream(is,bytesOut);
        return bytesOut.toByteArray();
    }
    
    /**
     * 字符串转换为int
     */
    public static int getInt(String s) throws NumberFormatException
    {
        // Null or blank text gives 0; any other text goes to Integer.parseInt untrimmed, so " 12"
        // or "1.5" throws NumberFormatException.
        int i = 0;
        if (s == null || s.trim().length() == 0)
            return i;
        i = Integer.parseInt(s);
        return i;
    }
    
    /**
     * 字符串转换为int
     */
    public static int getInt(String s, String field) throws NumberFormatException
    {
        // Same rules as getInt(String), but a parse failure is rethrown with a message made of the
        // field name, a fixed text, the bad input and "!".
        int i = 0;
        if (s == null || s.trim().length() == 0)
        {
            return i;
        }
        try
        {
            i = Integer.parseInt(s);
        }
        catch (NumberFormatException ex)
        {
            throw new NumberFormatException(field + "\u00d7\u00aa\u00bb\u00bb\u00ca\u00fd\u00be\u00dd\u00c0\u00e0\u00d0\u00cd\u00b4\u00ed\u00ce\u00f3\u00a3\u00ac\u00b7\u00c7\u00b7\u00a8\u00b5\u00c4\u00d5\u00fb\u00ca\u00fd\u00a3\u00ba" + s + "!");
        }

        return i;
    }

    /**
     * 字符串转换为double
     */
    public static double getDouble(String s) throws NumberFormatException
    {
        // Null or blank text gives 0.0; otherwise Double.parseDouble decides, and it ignores
        // surrounding whitespace itself.
        double d = 0;
        if (s == null || s.trim().length() == 0)
            return d;
        d = Double.parseDouble(s);
        return d;
    }
    
    /**
     * 字符串转换为double
     */
    public static double getDouble(String s, String field) throws NumberFormatException
    {
        // A failure message is built the same way as in getInt(String, String): field name, fixed
        // text, input, "!".
        double d = 0;
        if (s == null || s.trim().length() == 0)
        {
            return d;
        }
        try
        {
            d = Double.parseDouble(s);
        }
        catch (NumberFormatException ex)
        {
            throw new NumberFormatException(field + "\u00d7\u00aa\u00bb\u00bb\u00ca\u00fd\u00be\u00dd\u00c0\u00e0\u00d0\u00cd\u00b4\u00ed\u00ce\u00f3\u00a3\u00ac\u00b7\u00c7\u00b7\u00a8\u00b5\u00c4\u00ca\u00fd\u00d7\u00d6\u00a3\u00ba" + s + "!");
        }

        return d;
    }
    
    /** 
     * 取得系统日期
     * @return YYYYMMDD
     */
    public static String getSysDateYYYYMMDD() {
        // A new SimpleDateFormat is made on each call because one instance is not thread-safe to
        // share.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(new java.util.Date());
    }
    
    /** 
     * 取得系统日期
     * @return YYYYMM
     */
    public static String getSysDateYYYYMM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        return dateFormat.format(new java.util.Date());
    }

    /**
     * 格式：yyyy-MM-dd hh:mm:ss
     * @return
     */
    public static String getSysDate() {
        // hh is the 12-hour field (01 to 12), and the pattern has no AM/PM marker; getSysDate24
        // uses HH for 00 to 23.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return dateFormat.format(new java.util.Date());
    }

    /**
     * 格式：yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getSysDate24() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new java.util.Date());
    }

    /**
     * 格式化系统日期，参数为java的Simple date format格式
     * @param format
     * @return String
     */
    public static String getSysDate(String format) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new java.util.Date());
    } 

    /**
     * 用分隔符把集合拼接成字符串
     * @param al
     * @param division
     * @return
     */
    public static String translateArrayListToString(ArrayList al,String division) {
    	// Null and empty lists both give an empty string. Elements are appended by their string
    	// form, so ["a", null, "b"] with "," gives "a,null,b".
    	if (al == null || al.isEmpty()) return "";
    	StringBuffer sb = new StringBuffer();
    	for(int i=0;i<al.size();i++) {
    		if(i>0) sb.append(division);
    		sb.append(al.get(i));
    	}
    	return sb.toString();
    }
    
    /**
     * 拆分组合好的字符串为集合对象
     * @param sou
     * @param division
     * @return
     */
    public static ArrayList translateStringToArrayList(String sou,String division) {
    	// Reverses translateArrayListToString for String elements. When StringUtil.isNullString
    	// reports the source, the list is empty; when it reports the separator, the whole source
    	// is the only element.
    	ArrayList al = new ArrayList();
    	if (StringUtil.isNullString(sou)) return al;
    	if (StringUtil.isNullString(division)) {
    		al.add(sou);
    		return al;
    	}
    	int division_length = division.length();
    	String temp = sou;
    	// Cuts at each occurrence and searches the remainder again. Example: "a,,b" with "," gives
    	// ["a", "", "b"], and "a," gives ["a", ""], because the remainder after the last separator
    	// is always added.
    	int index = temp.indexOf(division);
    	while(index != -1) {
    		al.add(temp.substring(0,index));
    		temp = temp.substring(index+division_length,temp.length());
    		index = temp.indexOf(division);
    	}
    	al.add(temp);
    	return al;    	
    }    
    
    /**
     * 字符串转boolean
     */
    public static boolean getBoolean(String s)
    {
        // Only "1" or "true" (trimmed, case ignored) count as true; "yes", "0" and any other text
        // give false.
        if (StringUtil.isNullString(s)) return false;
    	return (s.trim().equalsIgnoreCase("1") || s.trim().equalsIgnoreCase("true"));        
    }      

    /**
     * 从HashMap中取值
     * @param map
     * @param key
     * @return
     */
    public static Object getObjectFromHashMap(HashMap map,Object key) {
    	return getObjectFromHashMap(map, key, null);
    }
    
    public static Object getObjectFromHashMap(HashMap map,Object key,Object defaultValue) {
    	// An absent key and a key mapped to null both yield defaultValue.
    	Object obj = map.get(key);
    	if (obj == null) obj = defaultValue;
    	return obj;
    }
    
    /**
     * 存储对象到文件
     * @param obj
     * @param filename
     */
    public static void writeObjectToFile(Object obj,String filename) {
    	try {
	    	//存入文件。
	    	File file = new File(filename);
	    	// An existing file is removed and recreated, so it holds only this object's serialized
	    	// form. Any failure, including a NotSerializableException, is printed and not passed
	    	// on.
	    	if(file.exists()) {
	    		file.delete();
	    	}
	    	file.createNewFile();
	    	FileOutputStream objfile = new FileOutputStream(filename);
	    	//包装成对象输出流。
	    	ObjectOutputStream p = new ObjectOutputStream(objfile);
	    	p.writeObject(obj);
	    	p.flush();
	    	//关闭输出流
	    	objfile.close();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 从文件读取对象
     * @param filename
     * @return
     */
    public static Object readObjectFromFile(String filename) {
    	try {
    		File f = new File(filename);
    		// Null comes back when the file is missing or reading fails, so a null result can also
    		// mean an error or a stored null.
    		if(f.exists()) {
		    	FileInputStream objfile = new FileInputStream(filename);
		    	//从文件读出对象。
		    	ObjectInputStream q = new ObjectInputStream(objfile);
		    	Object obj = q.readObject();
		    	//关闭输入流。
		    	objfile.close();
		    	return obj;
    		}else{
    			return null;
    		}
	    }catch(Exception e) {
	    	e.printStackTrace();
	    	return null;
	    }
    }    
    
    public static String formatDouble(String numStr,String pattern){
        // Parses with Double.parseDouble, then formats with the pattern using the default locale's
        // symbols; in a locale with "." as decimal separator, "1234.5" with "0.00" gives
        // "1234.50".
        return new DecimalFormat(pattern).format(Double.parseDouble(numStr));
    }
    
    public static String formatDate(String dateStr,String pattern){
        // The literal "[%TODAY%]" (case ignored) stands for today's yyyyMMdd text.
        if (dateStr.equalsIgnoreCase("[%TODAY%]")){
            dateStr = getSysDateYYYYMMDD();
        }
    	String result = pattern;
        //格式化时间
        if(dateStr.length()>=4) {            	
            // Characters 0-3 fill YYYY, 4-5 fill MM and 6-7 fill DD, each only when dateStr is
            // long enough. YYYY is replaced before YY so a four-letter year token is not used up
            // as two YY tokens; YY then takes characters 2-3.
            result = StringUtil.replaceStr(result,"YYYY",dateStr.substring(0,4));
        }
        if(dateStr.length()>=6) {
            result = StringUtil.replaceStr(result,"MM",dateStr.substring(4,6));
        }
        if(dateStr.length()>=8) {
            result = StringUtil.replaceStr(result,"DD",dateStr.substring(6,8));
        }
        if(dateStr.length()>=4) {
            result = StringUtil.replaceStr(result,"YY",dateStr.substring(2,4));
        }
        // When no token was replaced, the input date text is returned rather than the unchanged
        // pattern.
        if (result.equals(pattern)){
            return dateStr;
        }
        return result;
    }
    
    public static java.sql.Date getSqlDate(String yyyymmdd){
        // Null or blank input gives the epoch date, new java.sql.Date(0).
        if (yyyymmdd == null || yyyymmdd.trim().length() == 0){
            return new java.sql.Date(0);
        }
        Calendar cal = Calendar.getInstance();
        int year = Integer.parseInt(yyyymmdd.substring(0,4));
        // Calendar months are zero-based, hence the minus one.
        int month = Integer.parseInt(yyyymmdd.substring(4,6)) - 1;
        int date = Integer.parseInt(yyyymmdd.substring(6,8));
        // Only year, month and day are set, so the time of day comes from the current time in this
        // Calendar instance. The default lenient Calendar rolls over values out of range, such as
        // month 13 into the next year.
        cal.set(year,month,date);        
        return new java.sql.Date(cal.getTime().getTime());
    }
    
    
    /**
     * 判断yyyyMMdd或者带"-"、"/"分隔符的日期是否是一个有效的日期，目前只做基本验证
     * @param value
     * @return
     */
    public static boolean isValidDate(String value){
        String split = null;
        // "-" is checked before "/", so when both appear the text is split on "-".
        if (value.indexOf("-") != -1){
            split = "-";
        }else if (value.indexOf("/") != -1){
            split = "/";
        }
        
        int month = 0;
        int day = 0;
        
        try {
            if (split == null){ //没有分隔符
                // Without a separator the text must be exactly 8 characters: month is characters
                // 4-5, day is 6-7, and the year is not parsed.
                if (value.length() != 8){
                    return false;
                }
                month = Integer.parseInt(value.substring(4,6));
                day   = Integer.parseInt(value.substring(6));
            }else{
                String temp = value;
                // With a separator, month is the text between the first and second separator and
                // day is everything after the second; text with a single separator fails.
                int pos1 = value.indexOf(split);
                temp = temp.substring(pos1+1);
                int pos2 = temp.indexOf(split);
                if (pos2 == -1){
                    return false;
                }
                month = Integer.parseInt(temp.substring(0,pos2));
                day   = Integer.parseInt(temp.substring(pos2+1));
            }
        } catch (NumberFormatException e){
            // A non-numeric month or day makes the date invalid.
            return false;
        }
        // Only the upper limits 12 and 31 are checked.
        if (month > 12 || day > 31){
            return false;
        }
        
        return true;
    }
    

    /**
     * Flattens a parser result into values. getElementList is called reflectively, so the type of
     * parseResult is not referenced here; if the call fails, the error is logged and the empty
     * list gives an empty result.
     */
    public static ArrayList transXmlParseResultToSqlList(Object parseResult){
        ArrayList al = new ArrayList();
        ArrayList elements = new ArrayList();
        try {
            elements = (ArrayList)MethodInvoker.dynaCall(parseResult,"getElementList",new ArgumentHolder());
        }catch (Exception e) {
            log.error(e);
        }
        
        //得到所有数据集
        ArrayList obj = null;
        ArrayList temp = null;
        // Each element is a list whose first entry is itself a list. When that inner list starts
        // with an XmlNode, the whole inner list is kept as one row; otherwise only its first entry
        // is kept.
        for (int i = 0; i < elements.size(); i++){
            obj = (ArrayList)elements.get(i);
            temp = (ArrayList)obj.get(0);
            
            if (temp.get(0) instanceof XmlNode){
                al.add(temp);
            }else{
                al.add(temp.get(0));
            }
        }
        // Rewrites al in place, replacing XmlNode entries with their value objects.
        transXmlElementListToSqlList(al);
        return al;
    }
    
    /**
     * Recurses through nested lists and changes them in place, so the inner lists taken from
     * elements are changed too; entries that are neither XmlNode nor ArrayList stay as they are.
     */
    private static void transXmlElementListToSqlList(ArrayList al){
        for (int i = 0; i < al.size(); i++){
            Object temp = al.get(i);
            if (temp instanceof XmlNode){
                al.set(i,((XmlNode)temp).getValueObject());
            }else if (temp instanceof ArrayList){
                transXmlElementListToSqlList((ArrayList)temp);
            }            
        }
    }
    
    /**
     * 将一个对象转换成为一个base64编码的字符串,发送给客户端程序时可调用此方法
     * @param obj 待传递的对象
     * @return 转换后的字符串
     * @throws IOException
     * @throws NullPointerException
     */
    public static String objectToString(Object obj) throws IOException, NullPointerException {
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	ObjectOutputStream out = null;
    	String strout = null;
    	try {
    		out = new ObjectOutputStream(outStream);

    		// The null check comes after the ObjectOutputStream is opened, so null input throws
    		// NullPointerException and the finally block still closes both streams.
    		if (obj!=null) {
    		}else {
    			throw new NullPointerException("对象为空!");
    		}

    		out.writeObject(obj);
    		out.flush();
    		// The Java serialization bytes become text through the Base64 helper; stringToObject
    		// reverses this.
    		strout = Base64.encodeToString(outStream.toByteArray());
    	} finally {
    		out.close();
            outStream.close();
    	}
    	return strout;    	
    }
    
	/**
	 * 将客户端请求返回的字符串转化为对象
	 * @param encoded 客户端传进来的字符串
	 * @return 转换后的对象
	 * @throws IOException
	 * @throws NullPointerException
	 */
	public static Object stringToObject(String encoded) throws IOException, NullPointerException 
	{
        //将被编码数据解码
        ByteArrayInputStream inStream = new ByteArrayInputStream(Base64.decode(encoded));
        ObjectInputStream in = null;
        Object obj = null;

        try {
        	in = new ObjectInputStream(inStream);

        	try {
        		// A ClassNotFoundException is swallowed, so an unknown class yields null instead
        		// of an exception; IO failures still propagate.
        		obj = in.readObject();
        	} catch (ClassNotFoundException ex) {
            
        	}
        } finally {
        	in.close();
            inStream.close();
        }
    	return obj;    	
    }      
     
	/**
	 * 将一个对象转换成为一个byte数组返回
	 * @param obj 待传递的对象
	 * @return 转换后的byte数组
	 * @throws IOException
	 * @throws NullPointerException
	 */
    public static byte[] objectToByte(Object obj) throws IOException, NullPointerException 
    {
    	// Same steps as objectToString without the Base64 step; byteToObject reverses it.
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	ObjectOutputStream out = null;
    	byte[] byteout = null;
    	try {
    		out = new ObjectOutputStream(outStream);

    		if (obj!=null)
    		{
    		}
    		else
    		{
    			throw new NullPointerException("对象为空!");
    		}

    		out.writeObject(obj);
    		out.flush();
    		byteout = outStream.toByteArray();
    	} finally {
    		out.close();
            outStream.close();
    	}
    	return byteout;
    }
    
    /**
     * 将客户端请求返回的byte数组转化为对象
     * @param b 客户端传进来的byte数组
     * @return 转换后的对象
     * @throws IOException
     * @throws NullPointerException
     */
     public static Object byteToObject(byte[] b) throws IOException, NullPointerException, ClassNotFoundException
     {
         // Unlike stringToObject, a ClassNotFoundException reaches the caller. No class filter is
         // set here; remoteByteToObject is the filtered variant.
         ByteArrayInputStream inStream = new ByteArrayInputStream(b);
         ObjectInputStream in = null;
         Object obj = null;

         try {
         	in = new ObjectInputStream(inStream);
         	obj = in.readObject();         
         } finally {
         	in.close();
            inStream.close();
         }
     	return obj;    	
     }

    /**
     * 将客户端传来的byte数组转化为对象,只接受本框架和java.lang、java.util、java.math、java.sql中的类型
     * @param b 客户端传进来的byte数组
     * @return 转换后的对象
     * @throws IOException
     * @throws ClassNotFoundException
     */
     public static Object remoteByteToObject(byte[] b) throws IOException, ClassNotFoundException
     {
         // The filter must be set before readObject, because ObjectInputStream refuses to set a
         // filter once reading has begun.
         ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
         try {
         	// Patterns ending in .* allow classes directly in the four JDK packages but not their
         	// subpackages. Patterns ending in .** allow the two project package trees with all
         	// subpackages. The final !* rejects every other class, so readObject throws
         	// InvalidClassException.
         	in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
         	        "java.lang.*;java.util.*;java.math.*;java.sql.*;cn.com.lanbemex.**;cn.com.dalderix.**;!*"));
         	return in.readObject();
         } finally {
         	in.close();
         }
     }
    
    /**
     * 向服务器提交post请求并返回response字节数组
     * @param serverUrl 服务器地址
     * @return
     */
    public static byte[] postData(String serverUrl,byte[] data)throws MalformedURLException,IOException{        
        // Progress messages go to standard output.
        System.out.println("正在向服务器["
            + serverUrl
            + "]发送POST请求...");
        //准备一个连接
        URL url = new URL(serverUrl);        
        URLConnection con = url.openConnection();
        
        // setDoOutput(true) makes an HTTP connection send the body with POST, and caching is
        // turned off so each call reaches the server.
        con.setDoOutput(true);
        con.setUseCaches(false);
        //发送post请求到server
        OutputStream outs = con.getOutputStream();
        if (data != null){
        	outs.write(data);
        }
        // The request body is closed before getInputStream, which sends the request and waits for
        // the reply; null data sends an empty body.
        outs.close();
        //返回 response
         InputStream in = con.getInputStream();
         // The whole response body is read into memory through readFromStream.
         byte[] result = SysUtil.readFromStream(in);
         System.out.println("发送成功!");
      
         return result;
    }
    

    /**
     * 格式化成允许最大的Double数字串，以免出现科学计数型的字符中
     * @param data
     * @return
     */
    public static String formatDoubleE(String data){
      // Null passes through, and text that BigDecimal cannot parse throws NumberFormatException.
      if (data == null) return data;
      return new BigDecimal(data).toString();
    }

    public static String getStaticClasspath(){
    	return System.getProperty("java.class.path");
    }
    
    public static ArrayList getDynamicClasspath(){
        return ClassPathHacker.getHackerPathList();
    }

    public static void addToClasspath(String path) {
        try {
            // IO failures are printed, not thrown.
            ClassPathHacker.addFile(path);
        }catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 打印输出classpath
     */
    public static void printClasspath(){
    	System.out.println("当前系统的Classpath为:");
    	// Entries are split on File.pathSeparator, which is ";" on Windows and ":" elsewhere.
    	StringTokenizer tokenizer = new StringTokenizer(getStaticClasspath(),File.pathSeparator);
    	while(tokenizer.hasMoreTokens()){
    		System.out.println("    " + tokenizer.nextToken());
    	}
        
        ArrayList al = getDynamicClasspath();
        if (al.size() > 0){
            System.out.println("    以下为动态Classpath:");
            for (int i = 0; i < al.size(); i++){
                System.out.println("    " + al.get(i));
            }
        }        
    	System.out.println("");
    }
   
    
    /**
     * 从in中读取数据写入到out输出流中。
     * @param in
     * @param out
     * @throws IOException
     */
    public static boolean readWriteData(InputStream in,OutputStream out) throws IOException{
        // Copies to end of stream in 2 KB chunks. in is closed here but out is not, and the result
        // is true whenever no exception is thrown.
        int SZ = 2*1024;
        byte[] body = new byte[SZ];
        int thisRead = 0;
    
        while((thisRead = in.read(body,0,SZ)) != -1){
            out.write(body,0,thisRead);
        }
        in.close();
        return true;
    }
   
    /**
     * 混淆算法。
     * @param text
     * @return
     */
    public static String confuse(String text) {
        //转换成数组。
        ArrayList param = translateStringToArrayList(text,"l");
        //拆分后的串。
        StringBuffer sb = new StringBuffer("");
        // Splitting on "l" and joining the pieces with "l" again gives back the original text, so
        // the result is the Base64 decoding of text, turned into a String with the platform
        // default charset.
        for(int i=0;i<param.size();i++) {
            String s =(String)param.get(i);           
            sb.append(s);
            if (i<param.size()-1) sb.append("l");
        }
        String result = new String(Base64.decode(sb.toString()));
        return result;
    }
    
    /** 将字节数组转换成HashMap
     * @param bytes
     * @return
     */
    public static HashMap bytesToHashMap(byte[] bytes){
        HashMap result = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        try {
            result = new HashMap();
            byte[] temp = new byte[MAX_HEAD_LENGTH];
            // Fields are read in wire order at fixed widths: sender bytes 0-21, action code 22-25,
            // body flag 26, crypt flag 27, compress flag 28, reserve 29-55, create date 56-63.
            // Each field is decoded with the platform default charset from the start of the reused
            // temp buffer; padded fields are trimmed, one-byte flags are not.
            bis.read(temp,0,22);
            result.put(HEAD_SENDER,new String(temp,0,22).trim());
            bis.read(temp,0,4);
            result.put(HEAD_ACTION_CODE,new String(temp,0,4).trim());
            bis.read(temp,0,1);
            String hasBody = new String(temp,0,1);
            result.put(HEAD_HAS_BODY,hasBody);
            bis.read(temp,0,1);
            String crypt = new String(temp,0,1);
            result.put(HEAD_IS_CRYPT,crypt);
            bis.read(temp,0,1);
            String compress = new String(temp,0,1);
            result.put(HEAD_IS_COMPRESS,compress);
            bis.read(temp,0,27);
            result.put(HEAD_RESERVE,new String(temp,0,27).trim());
            bis.read(temp,0,8);
            result.put(HEAD_CREATE_DATE,new String(temp,0,8).trim());
            
            // A message of exactly 64 bytes has no body, and BODY_DATA maps to null; longer input
            // puts every byte after the header into BODY_DATA. Input shorter than 64 bytes gives a
            // negative array size, and that exception is printed and the map filled so far is
            // returned.
            if (bytes.length == MAX_HEAD_LENGTH){
                result.put(BODY_DATA,null);
            }else{
                temp = new byte[bytes.length-MAX_HEAD_LENGTH];
                bis.read(temp,0,bytes.length-MAX_HEAD_LENGTH);
                result.put(BODY_DATA,temp);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
            try { bis.close();}catch (Exception ex){ex.printStackTrace();}
        }
        return result;
    }
    
    /**
     * 将HashMap转换成Byte
     * @param map
     * @return
     */
    public static byte[] hashMapToBytes(HashMap map){
        byte[] result = null;
        // A null map gives null.
        if (map == null) return result;
        //返回长度为64的数据头
        String sender = StringUtil.padRightSpace((String)getObjectFromHashMap(map,HEAD_SENDER,"unknown"),22);
        String actionCode = StringUtil.padRightSpace((String)getObjectFromHashMap(map,HEAD_ACTION_CODE,"9999"),4);
        String has_body = (String)getObjectFromHashMap(map,HEAD_HAS_BODY,"0");
        String is_crypt = (String)getObjectFromHashMap(map,HEAD_IS_CRYPT,"1");
        String is_compress = (String)getObjectFromHashMap(map,HEAD_IS_COMPRESS,"1");
        String reserve = StringUtil.padRightSpace((String)getObjectFromHashMap(map,HEAD_RESERVE,""),27);
        String create_date = StringUtil.padRightSpace((String)getObjectFromHashMap(map,HEAD_CREATE_DATE,getSysDate()),8);
        Object tempObj = map.get(BODY_DATA);
        byte[] data = null;
        ByteArrayOutputStream bos = null;
        // When a body exists it is written straight after the header, and the buffer is sized for
        // both.
        if (tempObj != null){
            data = (byte[])tempObj;  
            bos = new ByteArrayOutputStream(MAX_HEAD_LENGTH + data.length);
        }else{
            bos = new ByteArrayOutputStream(MAX_HEAD_LENGTH);
        }
        
        try{
            // This write order has to match the read order in bytesToHashMap; strings become bytes
            // in the platform default charset.
            bos.write(sender.getBytes());
            bos.write(actionCode.getBytes());
            bos.write(has_body.getBytes());
            bos.write(is_crypt.getBytes());
            bos.write(is_compress.getBytes());
            bos.write(reserve.getBytes());
            bos.write(create_date.getBytes());
            if (data != null){
                bos.write(data);
            }
            
            result = bos.toByteArray();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
            try {bos.close();}catch (Exception ex){ex.printStackTrace();}
        }
        
        return result;
        
    }
    
    /**
     * 构建发送请求到SLPT的Byte数组
     * @param sender
     * @param actionCode
     * @param fileMap
     * @return
     */
    public static byte[] buildSlptRequest(String sender,String actionCode,HashMap fileMap){
        // Files are staged in a directory under user.dir/temp/ named by five random letters or
        // digits, and then zipped as one body.
        String tempPath = FileUtil.formatFilePath(System.getProperty("user.dir") + "/temp/" + SysUtil.getRandomStr(5) + "/");
        HashMap map = new HashMap();
        map.put(HEAD_SENDER,sender);
        map.put(HEAD_ACTION_CODE,actionCode);
        // Requests are always marked as not encrypted. The body and compress flags are both "1"
        // when there are files and both "0" when fileMap is null or empty; reserve is left to its
        // empty default.
        map.put(HEAD_IS_CRYPT,"0");
        map.put(HEAD_CREATE_DATE,SysUtil.getSysDateYYYYMMDD());
        
        boolean hasBody = fileMap != null && !fileMap.isEmpty();
        if (hasBody){
            map.put(HEAD_HAS_BODY,"1");
            map.put(HEAD_IS_COMPRESS,"1");
            Iterator i = fileMap.keySet().iterator();
            String name = null;
            while (i.hasNext()){
                name = (String)i.next();
                // Each fileMap key becomes a file name, and its byte[] value becomes the file's
                // content.
                FileUtil.writeBytesToFile(tempPath + name,(byte[])fileMap.get(name));
            }
            byte[] data = FileUtil.zipFile(tempPath);
            map.put(BODY_DATA,data);
        }else{
            map.put(HEAD_HAS_BODY,"0");
            map.put(HEAD_IS_COMPRESS,"0");
        }
        // deleteFile is called on both paths, including the no-body path where the directory was
        // never filled.
        FileUtil.deleteFile(tempPath);
        return SysUtil.hashMapToBytes(map);
    }    

    /** 
     * 解析从SLPT返回的报文中的内容部分。
     * @param bytes 原字节数组
     * @return 文件名到文件内容的HashMap对象，压缩的内容会先解压
     * @throws Exception
     */
    public static HashMap parseSlptResponse(byte[] bytes) throws Exception {
        //解析返回报文
        HashMap map = SysUtil.bytesToHashMap(bytes);
        // A response carrying CONST_HANDLE_FAIL ("8001") becomes an exception; any other code goes
        // on to the body.
        String actionCode = (String)map.get(HEAD_ACTION_CODE);
        if (actionCode.equals(CONST_HANDLE_FAIL)){
            throw new Exception("处理失败");
        }
        String s = (String)map.get(HEAD_HAS_BODY);
        
        // The body flag goes through getBoolean, so "1" or "true" means a body is present.
        if (SysUtil.getBoolean(s)) {
            // The zip file and the extraction directory get separate random names, both under
            // user.dir/temp.
            String tempPath = FileUtil.formatFilePath(System.getProperty("user.dir") + "/temp/" + SysUtil.getRandomStr(5) + "/");
            String tempFile = System.getProperty("user.dir") + "/temp/" + SysUtil.getRandomStr(5) + ".zip";
            HashMap fileMap = new HashMap();
            //有结果集
            if (SysUtil.getBoolean((String)map.get(HEAD_IS_COMPRESS))){
                //逐一读出zip包内容
                FileUtil.writeBytesToFile(tempFile,(byte[])map.get(BODY_DATA));
                // The body was written to disk as a zip and is extracted here; each top-level name
                // from File.list then becomes a map entry from file name to bytes.
                FileUtil.unzipFile(tempFile,tempPath);
                File f = new File(tempPath);
                String[] list = f.list();
                for (int i = 0; i < list.length; i++){
                    String tempName = list[i];
                    fileMap.put(tempName,FileUtil.readFileToBytes(tempPath + tempName));
                }
            }else{
                //保存头末尾自定义的结果数组名于另一张表
                //key是头中自定义名字，value是body的实际数据
                fileMap.put(map.get(HEAD_RESERVE),map.get(BODY_DATA));
            }
            // Both temporary locations are deleted before the map is returned.
            FileUtil.deleteFile(tempFile);            
            FileUtil.deleteFile(tempPath);
            
            return fileMap;            
        } else {
            // No body gives an empty map, not null.
            return new HashMap();
        }         
    }    
    
    
    /**
     * 发送请求到server。
     * @param serverUrl
     * @param sender
     * @param actionCode
     * @param fileMap
     * @return
     * @throws Exception
     */
    public static HashMap sendRequestToSlpt(String serverUrl,String sender,String actionCode,HashMap fileMap) throws Exception {
        // Encodes the request, posts it, then decodes the reply; exceptions from postData and
        // parseSlptResponse reach the caller.
        byte[] request = SysUtil.buildSlptRequest(sender,actionCode,fileMap);
        byte[] response = SysUtil.postData(serverUrl,request);
        return SysUtil.parseSlptResponse(response);  
        
    }
    
    /**
     * 转换传入参数为数组。
     * @param obj
     * @return
     */
    public static String[] toArray(Object obj) {
        // A String[] is returned as is, and a single String is wrapped in a one-element array; any
        // other type, including null, prints a message and returns null.
        if(obj instanceof String[]){
            return (String[])obj;
        }else if(obj instanceof String) {
            return new String[]{(String)obj};
        }else{
            System.out.println("传入参数非法类型,正确的应该是[String或者String[]]");
            return null;
        }
    }
    
 
 	/**
 	 * 判断某个字符串是否与给定的正则表达式相匹配
 	 * @param regex 正则表达式
 	 * @param text 所匹配的字符串
 	 * @return
 	 */
   public static boolean match(String regex, String text) {
        // matches() requires the whole text to match, not just a part. The regex is compiled on
        // every call, and an invalid one throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        
        return matcher.matches();
    }                
    
    /**
     * 强制校验日期，日期格式如："yyyyMMdd","yyyy-MM-dd"
     * @param pattern 日期格式
     * @param content 日期
     * @return boolean
     */
    public static boolean checkDate(String pattern, String content) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over, and a parse error gives false; an invalid pattern throws from the
            // constructor above, outside the try.
            sdf.setLenient(false);
            sdf.parse(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }     
    
    /**
     * 获取被它调用的对应方法对象堆栈轨迹元素
     * @return
     */
    public static String getCurrentThreadStackTrace(){
        // The Throwable is created here, so the first frame is this method and the next one its
        // caller; each frame is followed by CRLF.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        StringBuffer sb = new StringBuffer("");
        for (int j=0; j<elements.length; j++) 
        {
            sb.append(elements[j]).append("\r\n");
        }
        return sb.toString();
    }    
    
    
    /**
     * 向本地JMS服务器发送TextMessage消息
     * @param factoryJNDI 配置文件里面连接工厂的JNDI名称，如：ConnectionFactory
     * @param queueJNDI 配置文件里面队列的JNDI名称，如：queue/myqueue
     * @param headMap 包含索引及其所对应的值的HashMap
     * @param body 要发送的消息体字符串
     * @throws Exception
     */
    public static void sendTextMsgToLocalJmsServer(String factoryJNDI,String queueJNDI,HashMap headMap,String body) throws Exception{
        // JmsUtil is loaded by name and cast to IJmsSender, so this class compiles without it. A
        // new instance is created per call, and loading or instantiation errors reach the caller.
        IJmsSender jmsSender = (IJmsSender)Class.forName("cn.com.lanbemex.foundation.jms.JmsUtil").newInstance();
        jmsSender.sendTextMsgToLocalJmsServer(factoryJNDI,queueJNDI,headMap,body);
    }
    
    /**
     * 向远程JMS服务器发送TextMessage消息
     * @param factoryJNDI 配置文件里面连接工厂的JNDI名称，如：ConnectionFactory
     * @param queueJNDI 配置文件里面队列的JNDI名称，如：queue/myqueue
     * @param headMap 包含索引及其所对应的值的HashMap
     * @param body 要发送的消息体字符串
     * @throws Exception
     */
    public static void sendTextMsgToRemoteJmsServer(String contextFactory,String providerURL,String factoryJNDI,String queueJNDI,HashMap headMap,String body) throws Exception{
        // Same reflective loading as the local variant, with contextFactory and providerURL passed
        // through as well.
        IJmsSender jmsSender = (IJmsSender)Class.forName("cn.com.lanbemex.foundation.jms.JmsUtil").newInstance();
        jmsSender.sendTextMsgToRemoteJmsServer(contextFactory,providerURL,factoryJNDI,queueJNDI,headMap,body);
    }    
    
}
