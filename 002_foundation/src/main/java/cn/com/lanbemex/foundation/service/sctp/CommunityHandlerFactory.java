/*
 * Builds and reads the five-byte SCTP handshake header: byte 0 is the protocol version, bytes 1 to
 * 4 are the compress, encrypt, reserved-1 and reserved-2 flags, and any further bytes carry
 * "<key>value</key>" text. propertytoMessHead turns a property map into such a header, after
 * validateProperties has corrected any out-of-range flags. On the receiving side, instance picks a
 * handler from the version byte. parseMessageHead maps the flag bytes to an ordered IDataFilter
 * list, and setServerAccepCommunityProperty zeroes the flags that no filter covers.
 * messHeadtoString renders a header for logs.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityHandlerFactory {

    public final static byte VERSION_1 = 0x01;

    public final static byte VERSION_2 = 0x02;

    /**
     * LAST_VERSION equals VERSION_1, so isValidVersion(byte) accepts only versions up to 1, and
     * VERSION_2 is rejected as a header version.
     */
    public final static byte LAST_VERSION = VERSION_1;

    /**
     * Returns null for a null header or one shorter than five bytes. A version above LAST_VERSION,
     * such as 2, does not fail; it falls back to the VERSION_1 handler.
     */
    public static ICommuniteHandler instance(byte[] messageHead) {
        if (messageHead == null || messageHead.length < 5) {
            return null;
        }
        byte version = messageHead[0];
        if (isValidVersion(version)) {
            return getRevHandlerByVersion(version);
        } else {
            return getRevHandlerByVersion(VERSION_1);
        }
    }

    /**
     * Both branches create a new CommuniteHandlerV1, so every version value yields the same
     * handler type and each call gets a fresh instance.
     */
    public static ICommuniteHandler getRevHandlerByVersion(byte version) {
        ICommuniteHandler handler = null;
        if (version == VERSION_1) {
            handler = new CommuniteHandlerV1();
        } else {
            handler = new CommuniteHandlerV1();
        }

        return handler;
    }

    /**
     * Builds the list in header order: compress, encrypt, reserved 1, reserved 2. Each flag byte
     * is looked up as "<name>_<decimal value>", so compress byte 1 finds "compress_1"
     * (ZipDataFilter), while a value with no entry, such as 0, adds nothing. A header under five
     * bytes yields an empty list, never null.
     */
    public static List parseMessageHead(byte[] messHead) {
        Map allFilter = getAllDataFilter();
        if (messHead == null || messHead.length < 5 || allFilter == null) {
            return new ArrayList();
        }
        List statck = new ArrayList();
        IDataFilter filter;
        //如果有压缩需要处理
        if (messHead.length > 1) {
            filter = (IDataFilter) allFilter.get("compress_" + messHead[1]);
            if (filter != null) {
                statck.add(filter);
            }
        }
        //如果有加密需要处理
        if (messHead.length > 2) {
            filter = (IDataFilter) allFilter.get("encrypt_" + messHead[2]);
            if (filter != null) {
                statck.add(filter);
            }
        }
        //如果有保留字1需要处理
        if (messHead.length > 3) {
            filter = (IDataFilter) allFilter.get("resrved1_" + messHead[3]);
            if (filter != null) {
                statck.add(filter);
            }
        }
        //如果有保留字2需要处理
        if (messHead.length > 4) {
            filter = (IDataFilter) allFilter.get("resrved2_" + messHead[4]);
            if (filter != null) {
                statck.add(filter);
            }
        }
        return statck;
    }

    /**
     * A new map with new filter instances is built on every call. Only compress values 1 and 2 and
     * encrypt value 1 have entries.
     */
    private static Map getAllDataFilter() {
        Map map = new HashMap();
        IDataFilter zipFilter = new ZipDataFilter();
        IDataFilter base64Filter = new Base64DataFilter();
        IDataFilter smartzip = new Zip2DataFilter();

        map.put("compress_1", zipFilter);
        map.put("compress_2", smartzip);
        map.put("encrypt_1", base64Filter);

        return map;
    }

    /**
     * True only for a numeric string in 1..127 whose byte value is within LAST_VERSION, so "1"
     * gives true and "2", "" or null give false.
     */
    public static boolean isValidVersion(String version) {
        if (version == null || version.length() == 0 || !isValidateVersionNum(version)) {
            return false;
        } else {
            return isValidVersion((byte) Integer.parseInt(version));
        }
    }

    /**
     * After StringUtil.isNumber accepts the string, the range is 1 (VERSION_1) to 127, the largest
     * positive byte, so the later cast to byte keeps the value and its sign.
     */
    private static boolean isValidateVersionNum(String version) {
        if (!StringUtil.isNumber(version)) {
            return false;
        }
        if (Integer.parseInt(version) < VERSION_1 || Integer.parseInt(version) > 127) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same range rule, but maps anything outside it to 0: "5" gives 5 and "200" gives 0.
     */
    public static byte toValidateByte(String version) {
        if (isValidateVersionNum(version)) {
            return (byte) Integer.parseInt(version);
        } else {
            return (byte) 0;
        }
    }

    /**
     * A null or empty map returns IDataFilter.DEFAULT_DATA_FILE_OF_HEAD. Otherwise
     * validateProperties may overwrite flag values in the caller's map before they are read. The
     * four flag keys are parsed as hex, and every other key except the connection keys and
     * "sctpProtocol" is appended as tag text. Example: {"compress":"2","user":"a"} gives
     * [0,2,0,0,0] plus the 14 bytes of "<user>a</user>", 19 bytes in all. Values must be Strings,
     * or the casts throw.
     */
    public static byte[] propertytoMessHead(Map properties) {
        if (properties == null || properties.size() == 0) {
            return IDataFilter.DEFAULT_DATA_FILE_OF_HEAD;
        }
        byte[] messageHead = new byte[5];
        List ll = new ArrayList();

        //处理压缩、加密、保留字1、保留字2内容
        validateProperties(properties);

        //该循环处理compress、encrypt、resrved1、resrved2及其他附加属性
        for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            if (SctpClientConfig.IP_PROPERTY.equals(key) || SctpClientConfig.PORT_PROPERTY.equals(key) || SctpClientConfig.INITAIL_CONNECTION_NUMBER_PROPERTY.equals(key)) {
                //这3个属于封装SCTP协议连接的辅助属性，因此，不应该加入到协议封报中
                continue;
            }

            String value = (String) properties.get(key);
            if ("compress".equals(key)) {
                messageHead[1] = hexStringtoByte(value);
            } else if ("encrypt".equals(key)) {
                messageHead[2] = hexStringtoByte(value);
            } else if ("resrved1".equals(key)) {
                messageHead[3] = hexStringtoByte(value);
            } else if ("resrved2".equals(key)) {
                messageHead[4] = hexStringtoByte(value);
            } else if ("sctpProtocol".equals(key)) {
                //协议标识不加入报头
            } else {
                // The tags follow the map's key iteration order and are encoded with the platform
                // default charset; messHeadtoString decodes them the same way.
                String content = "<" + key + ">" + value + "</" + key + ">";
                byte[] temp = content.getBytes();
                for (int i = 0; i < temp.length; i++) {
                    ll.add(new Byte(temp[i]));
                }
            }
        }

        //最后，把附加内容也加入到协议报头之中
        byte[] head = new byte[messageHead.length + ll.size()];
        //第一个字节是版本号，此处不设置
        for (int i = 1; i < head.length; i++) {
            // Byte 0 stays 0 because the loop starts at 1, so the caller must set the version.
            // Positions below 5 copy the flags, and later positions copy tag bytes offset by 5.
            if (i < messageHead.length) {
                head[i] = messageHead[i];
            } else {
                head[i] = ((Byte) ll.get(i - messageHead.length)).byteValue();
            }
        }

        return head;
    }

    /**
     * Only keys that are present are checked. A value outside its IDataFilter scope array is
     * replaced in the map and a warning names the server IP and port: compress falls back to "2",
     * the other three flags to "0". Absent keys stay absent and later give 0 bytes.
     */
    private static void validateProperties(Map properties) {
        if (properties == null || properties.size() == 0) {
            return;
        }
        //合法性检查
        if (!isInArray(IDataFilter.COMPRESS_VALUE_SCOPE, (String) properties.get("compress")) && properties.get("compress") != null) {
            LogMgr.warn(CommunityHandlerFactory.class, "服务器：IP=" + properties.get(SctpClientConfig.IP_PROPERTY) + ";Port=" + properties.get(SctpClientConfig.PORT_PROPERTY) + "设置的压缩标记无效,系统为其设置为默认值:" + "2");
            properties.put("compress", "2");
        }

        if (!isInArray(IDataFilter.ENCRYPT_VALUE_SCOPE, (String) properties.get("encrypt")) && properties.get("encrypt") != null) {
            LogMgr.warn(CommunityHandlerFactory.class, "服务器：IP=" + properties.get(SctpClientConfig.IP_PROPERTY) + ";Port=" + properties.get(SctpClientConfig.PORT_PROPERTY) + "设置的加密标记无效,系统为其设置为默认值:" + "0");
            properties.put("encrypt", "0");
        }
        if (!isInArray(IDataFilter.RESRVED_1_VALUE_SCOPE, (String) properties.get("resrved1")) && properties.get("resrved1") != null) {
            LogMgr.warn(CommunityHandlerFactory.class, "服务器：IP=" + properties.get(SctpClientConfig.IP_PROPERTY) + ";Port=" + properties.get(SctpClientConfig.PORT_PROPERTY) + "设置的保留字1标记无效,系统为其设置为默认值:" + "0");
            properties.put("resrved1", "0");
        }
        if (!isInArray(IDataFilter.RESRVED_2_VALUE_SCOPE, (String) properties.get("resrved2")) && properties.get("resrved2") != null) {
            LogMgr.warn(CommunityHandlerFactory.class, "服务器：IP=" + properties.get(SctpClientConfig.IP_PROPERTY) + ";Port=" + properties.get(SctpClientConfig.PORT_PROPERTY) + "设置的保留字2标记无效,系统为其设置为默认值:" + "0");
            properties.put("resrved2", "0");
        }
    }

    /**
     * A null value counts as found when the array holds a null element. An empty or null array
     * never matches.
     */
    private static boolean isInArray(String[] array, String value) {
        if (array == null || array.length == 0) {
            return false;
        }

        for (int i = 0; i < array.length; i++) {
            if (value == null) {
                if (array[i] == null) {
                    return true;
                }
            } else if (value != null) {
                if (value.equals(array[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断版本号是否为当前系统支持的SCTP版本
     *
     * @return 不高于当前系统最新版本时返回true
     */
    public static boolean isValidVersion(byte version) {
        // The comparison is signed, so 0 and negative version bytes also pass.
        return (version <= LAST_VERSION);
    }

    /**
     * 取得当前系统支持的最新的SCTP版本
     *
     * @return 当前系统的最新版本
     */
    public static byte getLastVersion() {
        return LAST_VERSION;
    }

    /**
     * For header positions 1 to 4, a flag is kept only if some filter reports that position from
     * dataFileInMessHeadIndex; otherwise it is set to 0. Example: with one filter reporting 1,
     * header [1,2,1,3,0] becomes [1,2,0,0,0]. The array is changed in place and needs at least
     * five bytes. A null list leaves it unchanged.
     */
    public static byte[] setServerAccepCommunityProperty(byte[] properties, List dataFilters) {
        if (dataFilters == null) {
            return properties;
        }

        for (int i = 1; i < 5; i++) {
            Iterator iterator = dataFilters.iterator();
            boolean isFind = false;
            while (iterator.hasNext()) {
                IDataFilter filter = (IDataFilter) iterator.next();
                if ((i) == filter.dataFileInMessHeadIndex()) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                properties[i] = (byte) 0;
            }
        }

        return properties;
    }

    /**
     * Flags are shown as signed decimal bytes, and bytes after the fifth are decoded with the
     * platform default charset.
     */
    public static String messHeadtoString(byte[] messHead) {

        if (messHead == null || messHead.length == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        if (messHead.length > 0) {
            buffer.append("通信版本号为：'" + messHead[0] + "';");
        }
        if (messHead.length > 1) {

            buffer.append("压缩标志为：'" + messHead[1] + "';");
        }
        if (messHead.length > 2) {

            buffer.append("加密标志为：'" + messHead[2] + "';");
        }
        if (messHead.length > 3) {

            buffer.append("保留字一的值为：'" + messHead[3] + "';");
        }
        if (messHead.length > 4) {

            buffer.append("保留字二的值为：'" + messHead[4] + "';");
        }
        if (messHead.length > 5) {
            //把附加内容字符化出来
            buffer.append("附加内容为：'" + new String(messHead, 5, messHead.length - 5));
        }
        return buffer.toString();
    }

    public static void main(String[] args) {
        byte[] bs = new byte[]{0x01, 0x00, 0x04, 0x05, 0x07};
        String ss = "<password>adfasdfasf</password>";
        byte[] bb = new byte[5 + ss.getBytes().length];
        for (int i = 0; i < ss.getBytes().length + 5; i++) {
            if (i < 5) {
                bb[i] = bs[i];
            } else {
                bb[i] = ss.getBytes()[i - 5];
            }
        }

        System.out.println(messHeadtoString(new byte[]{0x00, 0x03}));

        System.out.println(messHeadtoString(bs));

        System.out.println(messHeadtoString(bb));
    }

    /**
     * 把十六进制字符转换为字节，注意只支持两位以内的字符
     *
     * @param str
     * @return
     */
    private static byte hexStringtoByte(String str) {
        if (str == null) {
            return (byte) 0;
        }
        str = str.toUpperCase();

        // The upper-cased input must be one or two hex digits. Each digit is multiplied by 16 for
        // every position after it, so "1F" gives 1*16 + 15 = 31. Sums outside 1..126 give 0, so
        // "7F" (127) and "0" both give 0, as does null or a non-matching string.
        Pattern pattern = Pattern.compile("[A|B|C|D|E|F|\\d]{1,2}");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            int sum = 0;
            //从高位到低位逐位累加
            for (int i = 0; i < str.length(); i++) {
                String cc = str.substring(i, i + 1);
                int ii = 0;
                if (StringUtil.isNumber(cc)) {
                    ii = Integer.parseInt(cc);
                } else {
                    //A是65，减55才是10
                    ii = cc.getBytes()[0] - 55;
                }

                int mul = str.length() - i - 1;
                if (mul > 0) {//乘以16的mul次方
                    for (int j = 0; j < mul; j++) {
                        ii = ii * 16;
                    }
                }

                sum = sum + ii;
            }
            if (sum > 0 && sum < 127) {
                return (byte) sum;
            } else {
                return (byte) 0;
            }
        } else {
            return (byte) 0;
        }
    }

}
