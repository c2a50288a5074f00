/*
 * Integer codes compared with Version.getType(): VERSION_TYPE_SELECT selects the select cache in
 * PageCacheManager, and VERSION_TYPE_JT marks static files in JsResourceTag. SCRIPT_DIR names the
 * folder that AbstractCacheManager builds.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

public class PageCacheConstants {

    // 下拉选择框
    public static final int VERSION_TYPE_SELECT = 1;
    // 验证
    public static final int VERSION_TYPE_VALIDATE = 2;
    public static final int VERSION_TYPE_DOUBLE = 3;
    // 树
    public static final int VERSION_TYPE_TREE = 4;
    public static final int VERSION_TYPE_TREBLE = 5;
    // 网络路径自动提示
    public static final int VERSION_TYPE_SUGGEST = 6;

    // 传统的js文件
    public static final int VERSION_TYPE_FILE = 7;
    // 静态资源
    public static final int VERSION_TYPE_JT = 11;

    // 临时脚本生成存放路径
    public static final String SCRIPT_DIR = "tempscript";

}
