/*
 * Adds a config path and changed, deleted and added file callbacks, which ConfigFileChangeListener
 * calls with each file's path.
 */
package cn.com.lanbemex.foundation.startup;

/**
 * 应用层Dynamic plugin接口
 * 
 */
public interface IAppPlugInDynamic extends IAppPlugIn {
	public abstract String getConfigFilePath();

	public abstract void changeConfigFile(String configFileName);

	public abstract void deleteConfigFile(String configFileName);

	public abstract void addConfigFile(String configFileName);

}
