/*
 * Process-wide holder for the application server settings: the server name that picks the adapter,
 * the provider URL, the credentials, the local flag and a debug flag. getInstance creates the
 * single instance on its first call and runs the init hook once on it. Call the setters before
 * AppServerMgr.init, because that is when the values are read and copied.
 */
package cn.com.lanbemex.foundation.appserver;

public class AppServerEnv {
	private static AppServerEnv env = null;

	private AppServerEnv() {

	}

	/**
	 * 获取环境变量的唯一实例
	 * 
	 * @return AppServerEnv实例
	 */
	public static AppServerEnv getInstance() {
		if (env == null) {
			env = new AppServerEnv();

			env.init();
		}

		return env;
	}

	/**
	 * Empty hook that runs once, right after construction; the defaults come from the field
	 * initializers.
	 */
	protected void init() {
    

	}

	/**
	 * 设置是否使用调试
	 * 
	 * @param debug
	 *            是否使用调试
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * 返回是否使用调试
	 * 
	 * @return 是否使用调试
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * The password is masked, so it never appears in the result that AppServerMgr.init logs.
	 */
	public String toString() {
		return "name=" + appserverName + ",url=" + appserverUrl + ",user="
				+ appserverUserName + ",password=******"
				+ ",local=" + local;
	}

	private String appserverUrl = "";
	private String appserverUserName = "";
	private String appserverPassword = "";
	/**
	 * This default makes AppServerMgr choose the WebLogic adapter when no name is set.
	 */
	private String appserverName = "weblogic";
	private boolean local = true;
	private boolean debug;
	public void setAppserverUrl(String appserverUrl) {
		this.appserverUrl = appserverUrl;
	}

	public String getAppserverUrl() {
		return appserverUrl;
	}

	public void setAppserverUserName(String appserverUserName) {
		this.appserverUserName = appserverUserName;
	}

	public String getAppserverUserName() {
		return appserverUserName;
	}

	public void setAppserverPassword(String appserverPassword) {
		this.appserverPassword = appserverPassword;
	}

	public String getAppserverPassword() {
		return appserverPassword;
	}

	public void setAppserverName(String appserverName) {
		this.appserverName = appserverName;
	}

	public String getAppserverName() {
		return appserverName;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
	

}
