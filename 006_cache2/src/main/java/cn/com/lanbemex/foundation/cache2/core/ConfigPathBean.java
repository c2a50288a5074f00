package cn.com.lanbemex.foundation.cache2.core;

/**
 * 缓存桥配置文件的路径:web根路径(WEB-INF所在的应用路径)及其下的配置文件相对路径
 */
public class ConfigPathBean {
    private String webPath;
    private String configPath;

    public void setWebInfPath(String webPath) {
        this.webPath = webPath;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigPath() {
        return configPath;
    }
}
