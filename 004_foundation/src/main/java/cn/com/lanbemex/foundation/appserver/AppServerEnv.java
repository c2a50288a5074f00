/*
 * Holds process-wide application server settings in a lazily created singleton. These are the
 * server name AppServerMgr uses to choose a service class, the local flag, and the URL and
 * credentials for remote contexts. Values are set on the instance returned by getInstance.
 * AbstractAppServerService.init then copies them into static fields, so later changes do not reach
 * the fields that subclasses read.
 */
package cn.com.lanbemex.foundation.appserver;

public class AppServerEnv {
    
    private static AppServerEnv instance = null;

    /**
     * The default equals WeblogicUtil.WLS, so without setAppserverName the manager selects
     * WeblogicUtil.
     */
    private String appserverName = "weblogic";

    /**
     * True by default, which makes WeblogicUtil build a plain InitialContext rather than a remote
     * one.
     */
    private boolean local = true;
    
    private boolean debug;



    private String appserverUrl = "";

    private String appserverUserName = "";

    private String appserverPassword = "";

    private AppServerEnv() {
    }

    public String getAppserverName() {
        return appserverName;
    }

    public String getAppserverPassword() {
        return appserverPassword;
    }

    public String getAppserverUrl() {
        return appserverUrl;
    }

    public String getAppserverUserName() {
        return appserverUserName;
    }


    /**
     * Creates the instance on the first call and runs the init hook before returning it; the hook
     * here does nothing.
     */
    public static AppServerEnv getInstance() {
        if (instance == null) {
            instance = new AppServerEnv();
            instance.init();
        }

        return instance;
    }

    protected void init() {    
    }
    
    public boolean isDebug() {
      return debug;
    }
    public boolean isLocal() {
        return local;
    }

    public void setAppserverName(String appserverName) {
        this.appserverName = appserverName;
    }

    public void setAppserverPassword(String appserverPassword) {
        this.appserverPassword = appserverPassword;
    }

    public void setAppserverUrl(String appserverUrl) {
        this.appserverUrl = appserverUrl;
    }

    public void setAppserverUserName(String appserverUserName) {
        this.appserverUserName = appserverUserName;
    }
    public void setDebug(boolean debug) {
        this.debug = debug;
    }    


    public void setLocal(boolean local) {
        this.local = local;
    }

    // The password is masked because this text is written to the log.
    public String toString() {
        return new StringBuffer("name=").append(appserverName).append(",url=")
                .append(appserverUrl).append(",user=").append(
                        appserverUserName).append(",password=").append(
                        "******").append(",local=").append(local)
                .toString();
    }

}
