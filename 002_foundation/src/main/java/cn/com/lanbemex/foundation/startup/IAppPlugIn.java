/*
 * Contract for a startup plugin: load takes a parameter map and returns whether it succeeded.
 */
package cn.com.lanbemex.foundation.startup;

import java.util.HashMap;

/**
 * 应用层plugin接口
 * 
 */
public interface IAppPlugIn {
	public boolean load(HashMap paramMap);

}
