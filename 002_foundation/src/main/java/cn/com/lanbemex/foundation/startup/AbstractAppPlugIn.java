package cn.com.lanbemex.foundation.startup;

/**
 *<p>Title: AbstractAppPlugIn.java</p>
 *<p>Description: 系统业务扩展基类，一个系统采用统一扩展插件，分多个配置文件管理</p>
 *
 */
public abstract class AbstractAppPlugIn implements IAppPlugInDynamic {
    
    /**
     * 获取配置路径
     * <br><code>
     * 例如以下代码实例：<br>
     * private String path = "";
     * 
     * public String getConfigFilePath() {
     *     return path;
     * }
     * </code>
     * @return
     */
    public String getConfigFilePath() {
        return path;
    }
    
    /**
     * 动态加载配置文件
     * @param configFileName
     */
    public void addConfigFile(String configFileName) {
        // Adding delegates entirely to changeConfigFile from the plug-in interface.
        changeConfigFile(configFileName);
    }
    
    /**
     * 移除已经加载的动态配置
     * @param configFileName 文件名称
     */
    public void deleteConfigFile(String configFileName) {
        //目前不处理
    }


    /**
     * Starts as an empty string, so getConfigFilePath never returns null unless null is set.
     */
    private String path = "";
    /**
     * 设置configfile路径
     * @param path
     */
    public void setConfigFilePath(String path) {
        this.path = path;
    }

    
}
