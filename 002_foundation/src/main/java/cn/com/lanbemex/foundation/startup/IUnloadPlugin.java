/*
 * Contract for a plugin that can release its resources through unload, as PoolLoader and
 * ServiceLoader do.
 */
package cn.com.lanbemex.foundation.startup;

/**
 * 应用层可卸载plugin接口
 * 
 */
public interface IUnloadPlugin {
	public void unload();

}
