/*
 * Static helpers shared across the framework. On first use the static initializer runs a
 * licence-expiry check that can end the JVM, then prepares two shared random generators. The
 * largest path builds and reads SLPT messages: sendRequestToSlpt calls buildSlptRequest, which
 * stages each content entry as a temp file, zips the folder and frames it with hashMapToBytes.
 * postData then sends that frame over a URL connection, and parseSlptResponse decodes the reply
 * with bytesToHashMap and unpacks any zipped body through another temp folder. The rest covers
 * Java serialization to bytes, Base64 and files, date and number string formatting, stream copying
 * and sending JMS text messages.
 */
package cn.com.lanbemex.foundation.util;

import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.xml.XmlNode;
import cn.com.lanbemex.foundation.xml.XmlParseResult;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 系统工具类
 */
public class SysUtil {

    /**
     * Shared by every caller for the life of the class; getRandomNum and getRandomStr change their
     * settings before each draw, and the string generator names the temp folders used by the SLPT
     * methods.
     */
    private static RandomNum randomNumGenerator = null;
    private static RandomStrg randomStrGenerator = null;

    // 类加载时先检查授权文件，再初始化随机数和随机字符串生成器
    static {
        // The licence check runs before the generators exist, so an expired or unreadable licence
        // ends the process during class loading and no other method of this class can run.
        checkPerm();
        randomNumGenerator = new RandomNum();
        try {
            // Any failure while seeding the generator is discarded, so class loading still
            // finishes.
            randomNumGenerator.generateRandomObject();
        } catch (Exception e) {
        }
        randomStrGenerator = new RandomStrg();
        // Restricting output to ASCII letters and digits keeps the random strings usable as folder
        // and file names.
        randomStrGenerator.setCharset("a-zA-Z0-9");
        try {
            randomStrGenerator.generateRandomObject();
        } catch (Exception e) {
        }
    }

    private SysUtil() {
    }

    /**
     * 打印错误信息
     *
     * @param strErr
     */
    public static void PrintError(String strErr) {
        System.err.println(strErr);
    }

    /**
     * 打印错误信息
     *
     * @param e
     */
    public static void PrintException(Exception e) {
        // Sends the exception message and its full stack trace, built by getStackTraceAsString, to
        // standard error.
        PrintError(getStackTraceAsString(e));
    }

    /**
     * 打印信息
     *
     * @param strMessage
     */
    public static void PrintMsg(String strMessage) {
        System.out.println(strMessage);
    }

    @SuppressWarnings("unchecked")
    private static void fillXmlValues(ArrayList listResult) {
        // Replaces each XmlNode in place with its value object and recurses into nested
        // ArrayLists. Any other element is left as it is, so the caller's lists are changed rather
        // than copied.
        for (int i = 0; i < listResult.size(); i++) {
            Object obj=null;
            if ((obj=listResult.get(i)) instanceof XmlNode) {
                listResult.set(i, ((XmlNode) obj).getValueObject());
            } else if (obj instanceof ArrayList) {
                fillXmlValues((ArrayList) obj);
            }
        }
    }

    /**
     * 运行时增加Classpath
     *
     * @param pathToAdd
     */
    public static void addToClasspath(String pathToAdd) {
        try {
            // An IOException from ClassPathHacker is printed and not rethrown, so the caller
            // cannot tell whether the path was added.
            ClassPathHacker.addFile(pathToAdd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按照SLPT协议要求,封装请求数据
     * 没有请求数据时,传入null
     */

    /**
     * 构造SLPT的请求数据
     *
     * @param senderId 发送方ID
     * @param cmdType 命令类型
     * @param mapContent 请求数据
     */
    public static byte[] buildSlptRequest(String senderId, String cmdType, HashMap mapContent) {
        // A folder with a 5-character random name under the config path's temp directory holds the
        // body files while they are zipped.
        String tempPath = FileUtil.formatFilePath(AppEnv.getConfigFilePath() + "temp/" + getRandomStr(5) + "/");
        boolean hasContent = false;
        HashMap requestHashMap = new HashMap();
        requestHashMap.put("sender", senderId);
        requestHashMap.put("action_code", cmdType);
        requestHashMap.put("is_crypt", "0");
        // The yyyyMMdd form is exactly 8 characters, matching the 8-byte create_date field in the
        // 64-byte header; is_crypt is always sent as "0" here.
        requestHashMap.put("create_date", getSysDateYYYYMMDD());

        // Both a null map and an empty map produce a header-only request with has_body and
        // is_compress set to "0".
        hasContent = (mapContent != null && !mapContent.isEmpty()) ? true : false;
        if (hasContent) {
            requestHashMap.put("has_body", "1");
            requestHashMap.put("is_compress", "1");
            // 先将数据写入到文件中,然后再打包成zip文件,最后读出内容
            String key;
            // Each key becomes a file name inside the temp folder and each value is cast to
            // byte[], so content maps must hold String keys and byte[] values or a
            // ClassCastException is thrown.
            for (Iterator it = mapContent.keySet().iterator(); it.hasNext();) {
                key = (String) it.next();
                FileUtil.writeBytesToFile(tempPath + key, (byte[]) mapContent.get(key));
            }
            // The zipped folder becomes the request body; hashMapToBytes later casts "data" to
            // byte[] and appends it after the header.
            requestHashMap.put("data", FileUtil.zipFile(tempPath));
        } else {
            requestHashMap.put("has_body", "0");
            requestHashMap.put("is_compress", "0");
        }

        // This runs in both branches, so the temp folder is removed whether or not anything was
        // written to it.
        FileUtil.deleteFile(tempPath);

        return hashMapToBytes(requestHashMap);
    }

    /**
     * 二进制转对象
     *
     * @return java.lang.Object
     * @param b
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     */
    public static Object byteToObject(byte[] b) throws IOException, NullPointerException,
            ClassNotFoundException {
        // Plain Java deserialization with no class filter: any serializable class on the classpath
        // can be created. Compare remoteByteToObject, which restricts the accepted types.
        ByteArrayInputStream bi = new ByteArrayInputStream(b);
        ObjectInputStream oi = null;
        Object obj = null;
        try {
            oi = new ObjectInputStream(bi);
            obj = oi.readObject();
        } finally {
            oi.close();
            bi.close();
        }
        return obj;
    }

    /**
     * 客户端传来的二进制转对象,只接受本框架和java.lang、java.util、java.math、java.sql中的类型
     *
     * @return java.lang.Object
     * @param b
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     */
    public static Object remoteByteToObject(byte[] b) throws IOException, ClassNotFoundException {
        ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(b));
        try {
            // The filter must be installed before readObject. "pkg.*" accepts classes directly in
            // that package, "pkg.**" also accepts its subpackages, and the final "!*" rejects
            // every class that no earlier pattern matched.
            oi.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.lang.*;java.util.*;java.math.*;java.sql.*;cn.com.lanbemex.**;cn.com.dalderix.**;!*"));
            return oi.readObject();
        } finally {
            oi.close();
        }
    }

    /**
     * 把请求数据BYTE[]转换为HASHMAP对象
     */
    public static HashMap bytesToHashMap(byte[] requestBytes) {
        HashMap requestHashMap = null;
        ByteArrayInputStream requestStream = new ByteArrayInputStream(requestBytes);
        try {
            requestHashMap = new HashMap();
            // The 64-byte header is read as fixed fields: sender 22, action_code 4, has_body 1,
            // is_crypt 1, is_compress 1, reserve 27, create_date 8, which is 22+4+1+1+1+27+8 = 64.
            // Each read reuses this buffer from offset 0.
            byte[] temp = new byte[64];
            requestStream.read(temp, 0, 22);
            requestHashMap.put("sender", new String(temp, 0, 22).trim());
            requestStream.read(temp, 0, 4);
            requestHashMap.put("action_code", new String(temp, 0, 4).trim());
            requestStream.read(temp, 0, 1);
            requestHashMap.put("has_body", new String(temp, 0, 1));
            requestStream.read(temp, 0, 1);
            requestHashMap.put("is_crypt", new String(temp, 0, 1));
            requestStream.read(temp, 0, 1);
            requestHashMap.put("is_compress", new String(temp, 0, 1));
            requestStream.read(temp, 0, 27);
            requestHashMap.put("reserve", new String(temp, 0, 27).trim());
            requestStream.read(temp, 0, 8);
            requestHashMap.put("create_date", new String(temp, 0, 8).trim());
            // Exactly 64 bytes means a header with no body. A 100-byte input yields a 36-byte data
            // array holding the bytes after the header.
            if (requestBytes.length == 64) {
                requestHashMap.put("data", null);
            } else {
                // For an input shorter than 64 bytes the size here is negative. The resulting
                // exception is printed and the map is returned holding only the header fields read
                // so far.
                temp = new byte[requestBytes.length - 64];
                requestStream.read(temp, 0, requestBytes.length - 64);
                requestHashMap.put("data", temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                requestStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return requestHashMap;
    }

    /**
     * Caches the Class object that checkPerm loads, so later calls skip Class.forName.
     */
    static Class sysUtilClass;

    /**
     * Reads "/foundation_licence.txt" from the classpath root, Base64-decodes it and deserializes
     * it as a HashMap. Its "lastTime" entry, formatted yyyy-MM-dd HH:mm:ss, is the moment from
     * which the process refuses to run. A missing file, bad content, a parse failure or an expired
     * time all call System.exit(0).
     */
    public static void checkPerm() {
        String lastTime = "";
        try {
            Class cls;
            if (sysUtilClass != null) {
                cls = sysUtilClass;
            } else {
                // Calling Class.forName on this same class while its static initializer runs on
                // the current thread returns the class without running the initializer again.
                sysUtilClass = loadClass("cn.com.lanbemex.foundation.util.SysUtil");
                cls = sysUtilClass;
            }
            // The leading slash makes getResourceAsStream resolve the name from the classpath
            // root, not from this class's package.
            String fdStrg = FileUtil.readFile(cls.getResourceAsStream("/foundation_licence.txt"));
            byte[] result = Base64.decode(fdStrg);
            HashMap o = (HashMap) byteToObject(result);
            lastTime = (String) o.get("lastTime");//string yyyy-MM-dd HH:mm:ss
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("没有发现foundation_licence.txt文件");
            // Exit status 0 is used even though the check failed.
            System.exit(0);
        }

        try {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA);
            Date lastDate = sdf.parse(lastTime);
            // Only a current time strictly before lastTime lets execution continue; the exact
            // instant of lastTime or anything after it exits.
            if (date.before(lastDate)) {
                //未过期
            } else {
                System.exit(0);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            System.exit(0);
        }

    }

    static Class loadClass(String className) {
        try {
            // A checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError
            // carrying the same message.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static String confuse(String sourceStr) {
        // Splitting on "l" and joining the pieces back with "l" rebuilds the input text, so the
        // result is the Base64 decoding of sourceStr read with the platform default charset.
        ArrayList arr = translateStringToArrayList(sourceStr, "l");
        StringBuffer temp = new StringBuffer("");
        for (int i = 0; i < arr.size(); i++) {
            temp.append((String) arr.get(i));
            if (i < arr.size() - 1) {
                temp.append("l");
            }
        }
        String s = null;
        s = new String(Base64.decode(temp.toString()));
        return s;
    }

    /**
     * 格式化日期
     *
     * @param dateStr String 日期。格式为YYYYMMDD
     * @param strFormat String 缺省格式。默认的显示格式。YYYY将被年代替换
     * MM将被月份替换DD将被日替换YY将被年(后两位)替换
     * @return String
     */
    public static String formatDate(String dateStr, String strFormat) {
        // The literal token "[%TODAY%]", matched in any case, stands for the current date as
        // yyyyMMdd.
        if (dateStr.equalsIgnoreCase("[%TODAY%]")) {
            dateStr = getSysDateYYYYMMDD();
        }
        String result = strFormat;
        if (dateStr.length() >= 4) {
            // Each placeholder is filled only when dateStr is long enough to hold that part: 4
            // characters for the year, 6 for the month, 8 for the day.
            result = StringUtil.replaceStr(result, "YYYY", dateStr.substring(0, 4));
        }
        if (dateStr.length() >= 6) {
            result = StringUtil.replaceStr(result, "MM", dateStr.substring(4, 6));
        }
        if (dateStr.length() >= 8) {
            result = StringUtil.replaceStr(result, "DD", dateStr.substring(6, 8));
        }
        if (dateStr.length() >= 4) {
            // YY is replaced after YYYY, so a four-letter year placeholder is consumed first. For
            // example "12345678" with "YYYY/MM/DD" gives "1234/56/78", while "YY.MM" gives
            // "34.56".
            result = StringUtil.replaceStr(result, "YY", dateStr.substring(2, 4));
        }
        // If no placeholder was found in the format, the raw date string is returned instead of
        // the unchanged format.
        if (result.equals(strFormat)) {
            return dateStr;
        } else {
            return result;
        }
    }

    /**
     * 格式化数字
     *
     * @param dbStr String
     * @param strFormat String
     * @return String
     */
    public static String formatDouble(String dbStr, String strFormat) {
        DecimalFormat myFormat = new DecimalFormat(strFormat);
        // The text is parsed as a double and rendered with the DecimalFormat pattern. For example
        // "3.14159" with "0.00" gives "3.14"; non-numeric text throws NumberFormatException.
        return myFormat.format(Double.parseDouble(dbStr));
    }

    /**
     * 格式化数字
     *
     * @param sValue 数字格式字串
     * @return 格式化后的字串
     */
    public static String formatDoubleE(String sValue) {
        if (sValue == null) {
            return sValue;
        }
        // The value passes through BigDecimal and comes back as its toString text. Null is
        // returned unchanged, and non-numeric text throws NumberFormatException.
        BigDecimal d = new BigDecimal(sValue);
        return d.toString();
    }

    /**
     * 获得2位字串
     *
     * @param int num 输入一个个位数或者十位数
     * @return String 如果传入的是一个个位数,则返回一个字串"0"+这个数字
     */
    public static String get2String(int num) {
        String tempStr = Integer.toString(num);
        // Only one-character results are padded: 5 becomes "05", while -5 and 123 come back
        // unchanged.
        if (tempStr.length() == 1) {
            tempStr = "0" + tempStr;
        }
        return tempStr;
    }

    /**
     * 增加对年月字串的增加(包括减少)
     *
     * @param currentNY String 当前的年月字串
     * @param counter int 要增加的月个数,可以为负
     * @return String 返回增加月后的年月字串
     */
    public static String getAddNumNY(String currentNY, int counter) {
        int iCurYear = Integer.parseInt(currentNY.substring(0, 4));
        // The month offset is applied first and then brought back into 1 to 12, carrying years.
        // For example "100011" plus 3 gives month 14, which becomes year 1001, month 2, so
        // "100102". The value "100002" minus 3 gives month -1, which becomes year 999, month 11.
        int iCurMonth = Integer.parseInt(currentNY.substring(4, 6)) + counter;
        while (iCurMonth > 12) {
            iCurYear++;
            iCurMonth -= 12;
        }
        while (iCurMonth < 1) {
            iCurYear--;
            iCurMonth += 12;
        }
        String tempNY = "";
        // Months below 10 get a leading zero so the result keeps the 6-character yyyyMM shape
        // whenever the year has four digits.
        if (iCurMonth < 10) {
            tempNY = String.valueOf(iCurYear) + String.valueOf("0" + iCurMonth);
        } else {
            tempNY = String.valueOf(iCurYear) + String.valueOf(iCurMonth);
        }
        return tempNY;
    }

    /**
     * 把字符串转换为boolean型
     *
     * @param targetStrg String 值为1则转换为true,否则转换为false。
     * @return boolean
     */
    public static boolean getBoolean(String targetStrg) {
        // Null or blank text, as judged by StringUtil.isNullString, counts as false.
        if (StringUtil.isNullString(targetStrg)) {
            return false;
        }

        // After trimming, "1" and "true" in any case are true; every other value is false.
        if (targetStrg.trim().equalsIgnoreCase("1") || targetStrg.trim().equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前的年月字串
     *
     * @return String
     */
    public static String getCurrentNY() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 获取日
     *
     * @return String
     */
    public static String getDay() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 把字符转换为DOUBLE型
     *
     * @param targetStrg 被转换的字符串
     * @return double 转换的结果Double型数字
     * @throws NumberFormatException
     */
    public static double getDouble(String targetStrg) throws NumberFormatException {
        double iTargetValue = 0L;
        // Null and whitespace-only text give 0. Other text goes to Double.parseDouble untrimmed,
        // so a NumberFormatException propagates to the caller.
        if (targetStrg == null || targetStrg.trim().length() == 0) {
            iTargetValue = 0;
        } else {
            iTargetValue = Double.parseDouble(targetStrg);
        }
        return iTargetValue;
    }

    /**
     * 把字符转换为DOUBLE型
     *
     * @param targetStrg 被转换的字符串
     * @param debugInfo String
     * @return double 转换的结果Double型数字
     * @throws NumberFormatException
     */
    public static double getDouble(String targetStrg, String debugInfo) throws NumberFormatException {
        double iTargetValue = 0L;
        if (targetStrg == null || targetStrg.trim().length() == 0) {
            iTargetValue = 0;
        } else {
            try {
                // The parse failure is rethrown with debugInfo in front of a fixed message,
                // followed by the offending text and "!", so the caller can see which field
                // failed.
                iTargetValue = Double.parseDouble(targetStrg);
            } catch (NumberFormatException ne) {
                throw new NumberFormatException(debugInfo + "\u00d7\u00aa\u00bb\u00bb\u00ca\u00fd\u00be\u00dd\u00c0\u00e0\u00d0\u00cd\u00b4\u00ed\u00ce\u00f3\u00a3\u00ac\u00b7\u00c7\u00b7\u00a8\u00b5\u00c4\u00ca\u00fd\u00d7\u00d6\u00a3\u00ba" +
                        targetStrg + "!");
            }
        }
        return iTargetValue;
    }

    /**
     * 返回运行时动态增加的Classpath
     *
     * @return java.util.ArrayList
     */
    public static ArrayList getDynamicClasspath() {
        // Lists only the paths added at runtime through addToClasspath, not the startup classpath.
        return ClassPathHacker.getHackerPathList();
    }

    /**
     * 把字符转换为INT型
     *
     * @param targetStrg 被转换的字符串
     * @return int 转换的结果INT型数字
     * @throws NumberFormatException
     */
    public static int getInt(String targetStrg) throws NumberFormatException {
        int iTargetValue = 0;
        // Blank text maps to 0, but other text is not trimmed before Integer.parseInt, so " 5"
        // throws NumberFormatException.
        if (targetStrg == null || targetStrg.trim().length() == 0) {
            iTargetValue = 0;
        } else {
            iTargetValue = Integer.parseInt(targetStrg);
        }
        return iTargetValue;
    }

    /**
     * 把字符转换为INT型
     *
     * @param targetStrg 被转换的字符串
     * @param debugInfo String
     * @return int 转换的结果INT型数字
     * @throws NumberFormatException
     */
    public static int getInt(String targetStrg, String debugInfo) throws NumberFormatException {
        int iTargetValue = 0;
        if (targetStrg == null || targetStrg.trim().length() == 0) {
            iTargetValue = 0;
        } else {
            try {
                // As in getDouble, the failure is rethrown with debugInfo as a prefix and the
                // offending value at the end.
                iTargetValue = Integer.parseInt(targetStrg);
            } catch (NumberFormatException ne) {
                throw new NumberFormatException(debugInfo + "\u00d7\u00aa\u00bb\u00bb\u00ca\u00fd\u00be\u00dd\u00c0\u00e0\u00d0\u00cd\u00b4\u00ed\u00ce\u00f3\u00a3\u00ac\u00b7\u00c7\u00b7\u00a8\u00b5\u00c4\u00d5\u00fb\u00ca\u00fd\u00a3\u00ba" +
                        targetStrg + "!");
            }
        }
        return iTargetValue;
    }

    /**
     * 获取月
     *
     * @return String
     */
    public static String getMonth() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 由KEY返回VALUE
     *
     * @param prop 属性集
     * @param debInfo 关键字
     * @return Object
     */
    public static Object getObjectFromHashMap(HashMap prop, Object debInfo) {
        // Delegates with a null default, so a missing key and a key mapped to null both return
        // null.
        return getObjectFromHashMap(prop, debInfo, null);
    }

    /**
     * 由KEY返回VALUE
     *
     * @param prop 属性集
     * @param debInfo 关键字
     * @param defaultValue 缺省的值。
     * @return Object
     */
    public static Object getObjectFromHashMap(HashMap prop, Object debInfo, Object defaultValue) {
        Object obj = prop.get(debInfo);
        // A stored null value is treated the same as an absent key, so defaultValue is returned
        // for both.
        if (obj == null) {
            obj = defaultValue;
        }
        return obj;
    }

    /**
     * 获得属性文件的配置
     *
     * @param propFile 属性文件名
     * @return Properties 属性集
     * @throws Exception
     */
    public static Properties getPropFromFile(String propFile) throws Exception {
        String sPropFileName = "lsshow.cfg";
        // A blank name falls back to "lsshow.cfg", resolved against the process working directory;
        // a null name throws NullPointerException at trim.
        if (propFile.trim().length() != 0) {
            sPropFileName = propFile;
        }

        Properties prop = new Properties();
        FileInputStream propFileStream = new FileInputStream(sPropFileName);

        if (propFileStream == null) {
            throw new Exception("文件：" + sPropFileName + "不存在！");
        }
        // Properties.load(InputStream) reads the file as ISO 8859-1 text.
        prop.load(propFileStream);

        return prop;
    }

    /**
     * 获得属性值
     *
     * @param prop 属性集
     * @param propKey 关键字
     * @return String 返回属性
     */
    public static String getPropValue(Properties prop, String propKey) {
        String propValue = "";
        try {
            // The key is converted with StringUtil.GB2312ToISO8859_1 before the lookup and the
            // value is converted back with ISO8859_1ToGB2312 after it. If either conversion or the
            // cast throws, the exception is printed and the empty string is returned.
            propValue = StringUtil.ISO8859_1ToGB2312((String) prop.get(StringUtil.GB2312ToISO8859_1(
                    propKey)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propValue;
    }

    /**
     * 返回一个随机数字字符串
     *
     * @param minVal long
     * @param maxVal long
     * @return String
     */
    public static String getRandomNum(long minVal, long maxVal) {
        // The range is stored on the shared generator, so each call sets it again immediately
        // before drawing.
        randomNumGenerator.setRange(minVal, maxVal);
        return randomNumGenerator.getRandom().toString();
    }

    /**
     * 返回一个随机字符串
     *
     * @param len int
     * @return String
     */
    public static String getRandomStr(int len) {
        // The length is passed as text because the generator's setter takes a String; 5 yields a
        // 5-character alphanumeric string.
        randomStrGenerator.setLength(String.valueOf(len));
        return randomStrGenerator.getRandom();
    }

    /**
     * 获取java.sql.Date类型的日期
     *
     * @param strDate String 日期字串
     * @return java.sql.Date
     */
    public static java.sql.Date getSqlDate(String strDate) {
        if (strDate == null || strDate.trim().length() == 0) {
            // Null or blank input gives the epoch date (millisecond 0) rather than null.
            return new java.sql.Date(0);
        }

        Calendar cl = Calendar.getInstance();
        // Input must be at least 8 characters in yyyyMMdd form. The month is reduced by one
        // because Calendar months start at 0. The time-of-day fields keep the current time from
        // getInstance, and the default lenient Calendar rolls an out-of-range day into the next
        // month.
        cl.set(Integer.parseInt(strDate.substring(0, 4))
                , Integer.parseInt(strDate.substring(4, 6)) - 1
                , Integer.parseInt(strDate.substring(6, 8)));
        return new java.sql.Date(cl.getTime().getTime());
    }

    /**
     * 返回一个Exception的堆栈信息
     *
     * @param e Exception
     * @return String
     */
    public static String getStackTraceAsString(Exception e) {
        String res = null;
        String CR = "\n";
        ByteArrayOutputStream barr = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(barr);
        e.printStackTrace(pw);
        // PrintWriter buffers its output, so it must be flushed before the byte stream is read or
        // the trace would be missing.
        pw.flush();
        res = "Exception message:" + e.getMessage() + CR + barr.toString() + CR;
        return res;
    }

    /**
     * 返回系统默认的Classpath
     *
     * @return java.lang.String
     */
    public static String getStaticClasspath() {
        // Returns the startup classpath as one string, with entries joined by the platform path
        // separator.
        return System.getProperty("java.class.path");
    }

    /**
     * 返回日期字符串
     *
     * @return String 返回日期字符串的格式：yyyy-MM-dd hh:mm:ss
     */
    public static String getSysDate() {
        // "hh" is the 12-hour clock with no AM/PM marker, so morning and afternoon times look the
        // same; getSysDate24 uses "HH".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 返回日期字符串
     *
     * @param format 返回的日期字符串的格式
     * @return String 返回日期字符串的格式：如果format是yyyy-MM-dd
     * 则,返回日期字符串的格式：yyyy-MM-dd
     */
    public static String getSysDate(String format) {
        // The pattern goes straight to SimpleDateFormat, so an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 返回日期字符串(24小时制)
     *
     * @return String 返回日期字符串的格式：yyyy-MM-dd HH:mm:ss
     */
    public static String getSysDate24() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 获取年月字串
     *
     * @return String
     */
    public static String getSysDateYYYYMM() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 获取8位年月日字串
     *
     * @return String
     */
    public static String getSysDateYYYYMMDD() {
        // This 8-character form is what buildSlptRequest stores in the create_date header field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 获得年
     *
     * @return String
     */
    public static String getYear() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String value = formatter.format(new Date());
        return value;
    }

    /**
     * 把HASHMAP请求数据转换为BYTE[]对象
     *
     * @param requestHashMap HashMap 请求数据
     * @return byte[]
     */
    public static byte[] hashMapToBytes(HashMap requestHashMap) {
        // A null map gives a null array, not an empty header.
        if (requestHashMap == null) {
            return null;
        }
        byte[] result = null;
        // Missing entries get defaults: sender "unknown", action_code "9999", has_body "0",
        // is_crypt "1", is_compress "1". Sender, action_code, reserve and create_date are
        // right-padded to their 22, 4, 27 and 8 character widths.
        String sender = StringUtil.padRightSpace((String) getObjectFromHashMap(requestHashMap,
                "sender", "unknown"), 22);
        String cmdType = StringUtil.padRightSpace((String) getObjectFromHashMap(requestHashMap,
                "action_code", "9999"), 4);
        // These three flags are written without padding, so each must be exactly one character to
        // keep later fields at the offsets bytesToHashMap expects.
        String hasContent = (String) getObjectFromHashMap(requestHashMap, "has_body", "0");
        String isCrypt = (String) getObjectFromHashMap(requestHashMap, "is_crypt", "1");
        String isCompress = (String) getObjectFromHashMap(requestHashMap, "is_compress", "1");
        String reserve = StringUtil.padRightSpace((String) getObjectFromHashMap(requestHashMap,
                "reserve", ""), 27);
        String createDate = StringUtil.padRightSpace((String) getObjectFromHashMap(requestHashMap,
                "create_date", getSysDate()), 8);
        Object obj = requestHashMap.get("data");
        byte[] requestData = null;
        ByteArrayOutputStream baos = null;
        if (obj != null) {
            requestData = (byte[]) obj;
            // The capacity covers the 64-byte header plus the body, so the buffer does not need to
            // grow.
            baos = new ByteArrayOutputStream(64 + requestData.length);
        } else {
            baos = new ByteArrayOutputStream(64);
        }
        try {
            // Fields are written in the order that bytesToHashMap reads them; getBytes uses the
            // platform default charset.
            baos.write(sender.getBytes());
            baos.write(cmdType.getBytes());
            baos.write(hasContent.getBytes());
            baos.write(isCrypt.getBytes());
            baos.write(isCompress.getBytes());
            baos.write(reserve.getBytes());
            baos.write(createDate.getBytes());
            if (requestData != null) {
                baos.write(requestData);
            }
            // Any exception during writing is printed and null is returned instead of a partial
            // frame.
            result = baos.toByteArray(); //得到组合请求包的字节流数组

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

        return result;
    }

    public static String inputStreamToString(InputStream ins) throws IOException {
        // The stream is read in 4096-byte chunks, and each chunk is decoded separately with the
        // default charset. The stream is read to its end but not closed here.
        StringBuffer ret = new StringBuffer("");
        byte[] buf = new byte[4096];
        int len;
        while ((len = ins.read(buf)) != -1) {
            ret.append(new String(buf, 0, len));
        }
        return ret.toString();
    }

    /**
     * 判断是否闰年
     *
     * @param year int 年份
     * @return boolean 是否闰年
     */
    public static boolean isLeapyear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400. For example 1900 is false and 2000
        // is true.
        if ((year % 4 == 0) && (year % 100 != 0)) {
            return true;
        } else if ((year % 100 == 0) && (year % 400 == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否有效日期
     *
     * @param strDate String
     * @return boolean
     */
    public static boolean isValidDate(String strDate) {
        String strSplitor = null;

        int i = 0;
        int j = 0;

        // A "-" takes priority over "/" when choosing the separator; with neither present, the
        // compact yyyyMMdd form is assumed.
        if (strDate.indexOf("-") != -1) {
            strSplitor = "-";
        } else if (strDate.indexOf("/") != -1) {
            strSplitor = "/";
        }
        if (strSplitor == null) {
            // The compact form must be exactly 8 characters. Characters 5-6 are read as the month
            // and 7-8 as the day, and the year is not parsed.
            if (strDate.length() != 8) {
                return false;
            }
            try {
                i = Integer.parseInt(strDate.substring(4, 6));
                j = Integer.parseInt(strDate.substring(6));
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            // Only the text after the first separator is examined. With "-", "2024-13-01" would
            // yield month 13, and "12-5" has no second separator so it returns false.
            String temp = strDate.substring(strDate.indexOf(strSplitor) + 1);
            int k = temp.indexOf(strSplitor);
            if (k == -1) {
                return false;
            }
            try {
                i = Integer.parseInt(temp.substring(0, k));
                j = Integer.parseInt(temp.substring(k + 1));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Only upper limits are checked, so zero or negative parts and day 31 in any month pass.
        if (i > 12 || j > 31) {
            return false;
        }
        return true;
    }

    /**
     * 对象转二进制
     *
     * @param obj java.lang.Object
     * @return byte[]
     * @exception java.io.IOException
     * @exception java.lang.NullPointerException
     */
    public static byte[] objectToByte(Object obj) throws IOException, NullPointerException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        byte[] result = null;
        try {
            oo = new ObjectOutputStream(bo);
            // The null check comes after the stream is opened, so the finally block still closes
            // both streams when the exception is thrown.
            if (obj == null) {
                throw new NullPointerException("对象为空!");
            }
            oo.writeObject(obj);
            // ObjectOutputStream buffers block data, so it must be flushed before the byte array
            // is taken or the result would be cut short.
            oo.flush();
            result = bo.toByteArray();
        } finally {
            oo.close();
            bo.close();
        }
        return result;
    }

    /**
     * 对象转Base64编码的字符串
     *
     * @return java.lang.String
     * @param obj
     * @exception java.io.IOException
     * @exception java.lang.NullPointerException
     */
    public static String objectToString(Object obj) throws IOException, NullPointerException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        String result = null;
        try {
            oo = new ObjectOutputStream(bo);
            if (obj == null) {
                throw new NullPointerException("对象为空!");
            }
            oo.writeObject(obj);
            oo.flush();
            // Gives the same serialized bytes as objectToByte, but as Base64 text; stringToObject
            // reverses it.
            result = Base64.encodeToString(bo.toByteArray());
        } finally {
            oo.close();
            bo.close();
        }
        return result;
    }

    /**
     * 解析SLPT请求的应答数据
     */
    public static HashMap parseSlptResponse(byte[] responseData) throws Exception {
        //-----------解析应答数据--------
        HashMap responseHashMap = bytesToHashMap(responseData);
        // The action code "8001" marks a failed request and is turned into an exception before the
        // body is looked at.
        String flag = (String) responseHashMap.get("action_code");
        if (flag.equals("8001")) {
            throw new Exception("处理失败");
        }
        String hasContent = (String) responseHashMap.get("has_body");
        // has_body is read with getBoolean, so "1" or "true" mean a body is present; otherwise an
        // empty map is returned.
        boolean isZip = SysUtil.getBoolean(hasContent);
        if (isZip == true) {
            String tempPath = FileUtil.formatFilePath(AppEnv.getConfigFilePath() + "temp/" +
                    getRandomStr(5) + "/");
            // The reply body is written to a randomly named .zip file and then unpacked into a
            // separate random folder under the same temp directory.
            String tempFileName = AppEnv.getConfigFilePath() + "temp/" + getRandomStr(5) + ".zip";
            HashMap mapContent = new HashMap();
            isZip = SysUtil.getBoolean((String) responseHashMap.get("is_compress"));
            if (isZip == true) {
                FileUtil.writeBytesToFile(tempFileName, (byte[]) responseHashMap.get("data"));
                FileUtil.unzipFile(tempFileName, tempPath);

                File path = new File(tempPath);
                // Each unpacked file becomes one map entry, with its file name as the key and its
                // bytes as the value, mirroring how buildSlptRequest turned keys into file names.
                String[] list = path.list();
                for (int i = 0; i < list.length; i++) {
                    String fileName = list[i];
                    byte[] result = FileUtil.readFileToBytes(tempPath + fileName);
                    mapContent.put(fileName, result);
                }
            } else {
                // An uncompressed body is returned as a single entry whose key is the header's
                // reserve field.
                mapContent.put(responseHashMap.get("reserve"), responseHashMap.get("data"));
            }

            // Both temp paths are deleted on both branches, including the uncompressed one, where
            // neither was created.
            FileUtil.deleteFile(tempFileName);
            FileUtil.deleteFile(tempPath);
            return mapContent;
        }

        // A reply with no body yields an empty map, never null.
        return new HashMap();
    }

    /**
     * 提交数据到URL并取回服务器的响应数据
     *
     * @param postData
     * @return byte[]
     * @exception java.net.MalformedURLException
     * @exception java.io.IOException
     */
    public static byte[] postData(String urlLink, byte[] postData)
            throws MalformedURLException, IOException {
        // Create a URL for the desired page
        URL url;
        URLConnection urlConn;
        System.out.println("正在向服务器[" + urlLink + "]发送POST请求...");
        //根据POST方式提交的数据要包含在URLCONNECTION的输出流里面
        url = new URL(urlLink);
        // For an http URL, enabling output makes the connection send a POST. Caching is turned off
        // so every call reaches the server.
        urlConn = url.openConnection();
        // 设置URL连接以输出可以POST数据
        urlConn.setDoOutput(true);
        // 关闭URL连接缓存
        urlConn.setUseCaches(false);
        //向URL连接输出数据
        OutputStream outStrm = urlConn.getOutputStream();
        // A null payload sends an empty request body.
        if (postData != null) {
            outStrm.write(postData);
        }
        // The request body must be complete and its stream closed before getInputStream is called,
        // because reading the response sends the request.
        outStrm.close();
        //读服务器端返回来的数据
        byte[] responseData = null;
        InputStream inputStream = urlConn.getInputStream();
        // The whole response is buffered in memory. An HTTP error status surfaces as an
        // IOException from getInputStream.
        responseData = readFromStream(inputStream);
        System.out.println("发送成功!");
        return responseData;
    }

    /**
     * 打印CLASSPATH
     */
    public static void printClasspath() {
        System.out.println("当前系统的Classpath为:");
        // Startup entries are printed one per line by splitting on the platform path separator,
        // followed by any runtime-added paths.
        StringTokenizer st = new StringTokenizer(getStaticClasspath(),
                File.pathSeparator);
        while (st.hasMoreTokens()) {
            System.out.println("    " + st.nextToken());
        }
        ArrayList dynCp = getDynamicClasspath();
        if (dynCp.size() > 0) {
            System.out.println("    以下为动态Classpath:");
            for (int i = 0; i < dynCp.size(); i++) {
                System.out.println("    " + dynCp.get(i));
            }
        }
        System.out.println("");

    }

    /**
     * 从流中读取全部数据
     *
     * @param inStream
     * @throws IOException
     * @return byte[]
     */
    public static byte[] readFromStream(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream boutStrm = new ByteArrayOutputStream();
        // The stream is copied through writeStream until end of stream; the input is not closed.
        writeStream(inStream, boutStrm);
        return boutStrm.toByteArray();
    }

    /**
     * 从流中读取数据
     *
     * @param inStrm 输入流
     * @param lengthToRead 要读取的字节数
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readFromStream(InputStream inStrm, int lengthToRead)
            throws IOException {
        // Reads exactly lengthToRead bytes into a new array that starts at index 0.
        return readFromStream(inStrm, 0, lengthToRead);
    }

    /**
     * 从流中读取数据
     *
     * @param inStrm 输入流
     * @param startIndex 开始索引
     * @param lengthToRead 要读取的字节数
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readFromStream(InputStream inStrm, int startIndex, int lengthToRead)
            throws IOException {
        // The array has startIndex extra leading bytes that stay zero. For example, start 2 and
        // length 3 gives a 5-byte array with data in positions 2 to 4.
        byte[] buf = new byte[startIndex + lengthToRead];
        int readLen = 0;
        while (readLen < lengthToRead) {
            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // requested count is reached.
            int n = inStrm.read(buf, startIndex + readLen, lengthToRead - readLen);
            // Running out of input before the count is reached throws EOFException instead of
            // returning a partly filled array.
            if (n == -1) {
                throw new EOFException();
            }
            readLen += n;
        }
        return buf;
    }

    /**
     * 从文件中读出一个OBJECT
     *
     * @param objFileName String 文件路径名称
     * @return Object
     */
    public static Object readObjectFromFile(String objFileName) {
        try {
            File filDat = new File(objFileName);
            // A missing file gives null, the same result as any read or deserialization error,
            // which is printed.
            if (!filDat.exists()) {
                return null;
            }
            FileInputStream fi = new FileInputStream(objFileName);
            ObjectInputStream os = new ObjectInputStream(fi);
            // Unfiltered Java deserialization; the FileInputStream is closed afterwards only when
            // reading succeeds.
            Object obj = os.readObject();
            fi.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取流并把读取的内容写入另外一个流。
     *
     * @param inStrm InputStream
     * @param outStrm OutputStream
     * @return boolean
     * @throws IOException
     */
    public static boolean readWriteData(InputStream inStrm, OutputStream outStrm)
            throws IOException {
        final int bufLen = 2048;
        byte[] buf = new byte[bufLen];
        int readLen = 0;
        boolean succLabel = true;
        // Copies in 2048-byte chunks until end of stream; the result is true whenever no exception
        // is thrown.
        while ((readLen = inStrm.read(buf, 0, bufLen)) > -1) {
            outStrm.write(buf, 0, readLen);
        }
        // The input stream is closed here but the output stream is left open and unflushed for the
        // caller.
        inStrm.close();
        return succLabel;
    }

    /**
     * 属性写入文件
     *
     * @param prop 属性集
     * @param out 输出文件
     * @param describ 描述信息
     * @throws IOException
     */
    public static void savePropToFile(
            Properties prop,
            String out,
            String describ) throws IOException {
        FileOutputStream fos = new FileOutputStream(out);
        // store writes the description as a comment line followed by a timestamp comment; the file
        // is overwritten.
        prop.store(fos, describ);
        fos.close();
    }

    /**
     * 构造SLPT请求数据，并发送到指点的SLPT服务。
     * 并解析SLPT服务的返回结果。
     *
     * @param urlPath String
     * @param senderId String
     * @param cmdType String
     * @param mapContent HashMap
     * @throws Exception
     * @return HashMap
     */
    public static HashMap sendRequestToSlpt(String urlPath, String senderId, String cmdType,
                                            HashMap mapContent) throws Exception {
        // Runs the full cycle: build the framed request, send it by POST, then decode the reply. A
        // "8001" reply or any I/O failure propagates as an exception.
        byte[] requestBuffer = buildSlptRequest(senderId, cmdType, mapContent);
        byte[] responseBuffer = postData(urlPath, requestBuffer);
        return parseSlptResponse(responseBuffer);
    }

    /**
     * 发送文件消息到JMS服务器
     *
     * @param ctx 本地JMS的上下文
     * @param qcfName 消息队列形成工厂
     * @param queueName 消息队列名称
     * @param properties 消息属性
     * @param sendText 要发送的消息
     * @exception JMSException
     * @exception NamingException
     */
    public static void sendTextMsgToJmsServer(Context ctx,
                                              String qcfName,
                                              String queueName,
                                              HashMap properties,
                                              String sendText)
            throws JMSException, NamingException {
        QueueConnection conn = null;
        QueueSession session = null;
        QueueSender sender = null;

        try {
            // 连接到JMS服务器
            QueueConnectionFactory qcf = (QueueConnectionFactory) (ctx.lookup(qcfName));
            // The connection is never started; starting is only needed to receive messages, not to
            // send them.
            conn = qcf.createQueueConnection();
            // A non-transacted session, so each send takes effect immediately without a commit.
            session = conn.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) (ctx.lookup(queueName));
            sender = session.createSender(queue);
            TextMessage message = session.createTextMessage();
            // 设置消息属性
            for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                // Every map entry becomes a message property. JMS accepts only String and
                // primitive wrapper values here, and a null map throws NullPointerException after
                // the connection has been opened.
                message.setObjectProperty(key, properties.get(key));
            }

            message.setText(sendText);
            // The message goes to the queue with the sender's default delivery settings.
            sender.send(message);
        } finally {
            // Resources are closed in reverse order of creation, and each only if it was created,
            // so a failed lookup still releases the connection.
            if (sender != null) {
                sender.close();
            }
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 发送文件消息到本地JMS服务器
     *
     * @param qcfName String
     * @param queueName String
     * @param properties HashMap
     * @param sendText String
     * @throws JMSException
     * @throws NamingException
     */
    public static void sendTextMsgToLocalJmsServer(String qcfName,
                                                   String queueName,
                                                   HashMap properties,
                                                   String sendText) throws JMSException, NamingException {
        // The context comes from the default JNDI environment, such as jndi.properties or an
        // application server's settings.
        Context ctx = new InitialContext();
        sendTextMsgToJmsServer(ctx, qcfName, queueName, properties, sendText);
    }

    /**
     * 发送文件消息到远程JMS服务器
     *
     * @param initalFactory 远程JMS的初始化工厂
     * @param providerURL 远程JMS服务的URL
     * @param qcfName 消息队列形成工厂
     * @param queueName 消息队列名称
     * @param properties 消息属性
     * @param sendText 要发送的消息
     * @throws JMSException
     * @throws NamingException
     */
    public static void sendTextMsgToRemoteJmsServer(String initalFactory,
                                                    String providerURL,
                                                    String qcfName,
                                                    String queueName,
                                                    HashMap properties,
                                                    String sendText) throws JMSException, NamingException {
        Hashtable ht = null;
        InitialContext ctx = null;
        ht = new Hashtable();
        // Only the factory class and provider URL are set; no credentials are passed to the remote
        // naming service.
        ht.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, initalFactory);
        ht.put(javax.naming.Context.PROVIDER_URL, providerURL);
        ctx = new InitialContext(ht);
        sendTextMsgToJmsServer(ctx, qcfName, queueName, properties, sendText);
    }

    /**
     * 二进制转对象
     *
     * @param s String
     * @throws java.io.IOException
     * @throws NullPointerException
     * @return Object
     */
    public static Object stringToObject(String s) throws IOException, NullPointerException {
        ByteArrayInputStream bi = new ByteArrayInputStream(Base64.decode(s));
        ObjectInputStream oi = null;
        Object obj = null;
        try {
            oi = new ObjectInputStream(bi);
            try {
                // An unknown class is silently ignored and null is returned; Base64 decoding and
                // stream errors still throw.
                obj = oi.readObject();
            } catch (ClassNotFoundException e) {
            }
        } finally {
            oi.close();
            bi.close();
        }
        return obj;
    }

    //把参数O 转换成字符串数组
    public static String[] toArray(Object objArray) {
        // An existing String[] is returned as the same array, not a copy.
        if (objArray instanceof String[]) {
            return (String[]) objArray;
        }
        if (objArray instanceof String) {
            String arr[] = {
                    (String) objArray
            };
            return arr;
        }
        // Anything else, including null, prints a warning and returns null.
        System.out.println("传入参数非法类型,正确的应该是[String或者String[]]");
        return null;
    }

    /**
     * 将Xml解析好的结果转换成ArrayList<ArrayList<Object>>的格式
     *
     * @return ArrayList
     * @param xmlResult
     */
    @SuppressWarnings("unchecked")
    public static ArrayList transXmlParseResultToSqlList(XmlParseResult xmlResult) {
        //先取得解析出来的元素
        ArrayList listElement = xmlResult.getElementList();
        Object obj = null;
        ArrayList listElementInfo=null;
        ArrayList listElementValue=null;
        ArrayList listResult = new ArrayList();
        for (int i = 0; i < listElement.size(); i++) {
            // Each element is expected to be an ArrayList whose first item is itself the list of
            // values; any other shape throws ClassCastException.
            obj = listElement.get(i);
            //取出element的属性部分
            listElementInfo = (ArrayList) obj;
            //再取出element的值的部分
            listElementValue = (ArrayList) listElementInfo.get(0);
            //--------如果要取普通String到XmlNode之间的类型,则进行如下修改---------
            if (listElementValue.get(0) instanceof XmlNode) {
                // When values are XmlNodes, the whole value list is kept as one row; otherwise
                // only its first item is kept. The list is added by reference, so the
                // fillXmlValues step below rewrites the very list objects returned by
                // getElementList.
                listResult.add(listElementValue);
            } else {
                listResult.add(listElementValue.get(0));
            }
        }
        // Turns every XmlNode in the result, including nodes in nested lists, into its value
        // object.
        fillXmlValues(listResult);
        return listResult;
    }

    /**
     * 分析字串，把字串转化成ArrayList，其中分隔符必须完整
     *
     * @param targetStrg String
     * @param spliter String
     * @return ArrayList
     */
    @SuppressWarnings("unchecked")
    public static ArrayList translateStringToArrayList(String targetStrg, String spliter) {
        ArrayList arr = new ArrayList();
        // An input StringUtil.isNullString rejects gives an empty list, and a rejected separator
        // gives a single-item list holding the whole input.
        if (StringUtil.isNullString(targetStrg)) {
            return arr;
        }
        if (StringUtil.isNullString(spliter)) {
            arr.add(targetStrg);
            return arr;
        }
        int spliteLen = spliter.length();
        String sourceStrg = targetStrg;
        int nextSpliterIdx = sourceStrg.indexOf(spliter);
        // The split is on the exact separator text, and empty pieces are kept. For example "a,,b,"
        // with "," gives "a", "", "b" and "".
        while (nextSpliterIdx != -1) {
            arr.add(sourceStrg.substring(0, nextSpliterIdx));
            sourceStrg = sourceStrg.substring(nextSpliterIdx + spliteLen,
                    sourceStrg.length());
            nextSpliterIdx = sourceStrg.indexOf(spliter);
        }
        // The text after the last separator is always added, even when it is empty.
        arr.add(sourceStrg);
        return arr;
    }

    /**
     * 把一个OBJECT写入文件
     *
     * @param obj Object
     * @param objFileName String
     */
    public static void writeObjectToFile(Object obj, String objFileName) {
        try {
            File filDat = new File(objFileName);
            // Any existing file is deleted and recreated, so the object replaces the old contents;
            // any failure is only printed.
            if (filDat.exists()) {
                filDat.delete();
            }
            filDat.createNewFile();
            FileOutputStream fo = new FileOutputStream(objFileName);
            ObjectOutputStream os = new ObjectOutputStream(fo);
            os.writeObject(obj);
            // The object stream is flushed so its buffered data reaches the file before the file
            // stream is closed.
            os.flush();
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将输入流写入输出流
     *
     * @param in 输入流
     * @param out 输出流
     * @throws IOException
     */
    public static void writeStream(InputStream in, OutputStream out)
            throws IOException {
        final int bufLen = 2048;
        byte[] buf = new byte[bufLen];
        int readByte;
        // to ensure Stream I/O
        BufferedInputStream inStrm = new BufferedInputStream(in, bufLen);
        // Both buffers are local, so flushing after each chunk is what pushes every byte to the
        // caller's stream; neither stream is closed.
        BufferedOutputStream outStrm = new BufferedOutputStream(out, bufLen);
        while ((readByte = inStrm.read(buf)) != -1) {
            outStrm.write(buf, 0, readByte);
            outStrm.flush();
        }
    }
    /**
     * 用分隔符把集合拼接成字符串
     */
    public static String translateArrayListToString(ArrayList al,String division) {
    	// Null and empty lists both give the empty string.
    	if (al == null || al.isEmpty()) return "";
    	StringBuffer sb = new StringBuffer();
    	for(int i=0;i<al.size();i++) {
    		if(i>0) sb.append(division);
    		// Elements are appended through their string form, so a null element appears as
    		// "null". For example ["a","b"] with "," gives "a,b".
    		sb.append(al.get(i));
    	}
    	return sb.toString();
    }

    /**
     * 判断某个字符串是否与给定的正则表达式相匹配
     */
    public static boolean match(String regex, String text) {
        // The whole text must match because matches() is used; the pattern is compiled again on
        // every call.
        return java.util.regex.Pattern.compile(regex).matcher(text).matches();
    }

    /**
     * 强制校验日期，日期格式如："yyyyMMdd","yyyy-MM-dd"
     */
    public static boolean checkDate(String pattern, String content) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // Strict parsing rejects out-of-range fields, so "yyyyMMdd" refuses a month of 13
            // instead of rolling it over.
            sdf.setLenient(false);
            // parse(String) reads from the start and ignores trailing text, so extra characters
            // after a valid date still return true.
            sdf.parse(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
