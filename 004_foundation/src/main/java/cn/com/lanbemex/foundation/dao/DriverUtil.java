/*
 * Maps a database vendor, given as a case-insensitive name or an int code, to a JDBC driver class
 * name and a connection URL. The string overloads first turn the name into a code with getVendor
 * and then call the int versions. A name other than oracle, sybase or odbc becomes UNKNOWN, and
 * both lookups then return null.
 */
package cn.com.lanbemex.foundation.dao;

/**
 *  简要描述：<br>
 *   数据库通用工具类<br>
 *  功能描述： <br>
 *   获取相关的访问驱动类<br>
 *
 */
public class DriverUtil {
    /**
     * These vendor codes are shared by getVendor, getDriver and makeURL; UNKNOWN matches no branch
     * in either lookup, so it always ends in null.
     */
    public final static int ORACLE = 1;
    public final static int SYBASE = 2;
    public final static int ODBC = 3;
    public final static int UNKNOWN = -1;

    /**
     * 根据数据库种类返回驱动类名
     * @param vendor ORACLE|SYBASE|ODBC
     * @return
     */
    public static String getDriver(int vendor) {
        if (vendor == ORACLE)
            return "oracle.jdbc.driver.OracleDriver";
        if (vendor == SYBASE)
            return "com.sybase.jdbc.SybDriver";
        if (vendor == ODBC)
            return "sun.jdbc.odbc.JdbcOdbcDriver";
        return null;
    }
    /**
     * 根据名称获取驱动名,名称不分大小写
     * @param vendorName oracle|sybase|odbc
     * @return
     */
    public static String getDriver(String vendorName) {
        return getDriver(getVendor(vendorName));
    }

    /**
     * 根据数据库供应商名称取得数据库种类编码
     * @param vendorName oracle|sybase|odbc
     * @return
     */
    public static int getVendor(String vendorName) {
        // equalsIgnoreCase makes "ORACLE" and "Oracle" both give ORACLE; a null vendorName throws
        // NullPointerException at this call.
        if (vendorName.equalsIgnoreCase("oracle"))
            return ORACLE;
        if (vendorName.equalsIgnoreCase("sybase"))
            return SYBASE;
        if (vendorName.equalsIgnoreCase("odbc"))
            return ODBC;
        return UNKNOWN;
    }

    /**
     * 根据数据库种类及数据库连接路径获取URL
     * @param host
     * @param name 数据库连接名
     * @param vendor 数据库种类编码
     * @return
     */
    public static String makeURL(String host, String name, int vendor) {
        // For example, host "db1" and name "orcl" give jdbc:oracle:thin:@db1:1521:orcl.
        if (vendor == ORACLE)
            return new StringBuffer("jdbc:oracle:thin:@").append(host).append(
                    ":1521:").append(name).toString();
        if (vendor == SYBASE)
            return new StringBuffer("jdbc:sybase:Tds:").append(host).append(
                    ":1521 ").append("?SERVICENAME=").append(name).toString();
        // ODBC uses only the data source name and ignores host, so name "ds" gives jdbc:odbc:ds.
        if (vendor == ODBC)
            return new StringBuffer("jdbc:odbc:").append(name).toString();
        return null;
    }

    /**
     * 根据数据库种类及数据库连接名获取URL
     * @param host
     * @param name
     * @param vendorName
     * @return
     */
    public static String makeURL(String host, String name, String vendorName) {
        return makeURL(host, name, getVendor(vendorName));
    }
}
