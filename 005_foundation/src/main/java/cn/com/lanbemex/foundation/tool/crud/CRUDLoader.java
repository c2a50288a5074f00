/*
 * Plugin entry that builds the CRUD manager from a configured path, publishes it in the
 * application environment under "CRUDManager" and sets its debug flag.
 */
package cn.com.lanbemex.foundation.tool.crud;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * <p>Title: 快速数据库增删改查器核心加载类</p>
 * <p>Description: Brain插件加载器.</p>
 */
public class CRUDLoader implements IAppPlugIn {

	/**
	 * 构造函数.
	 */
	public CRUDLoader() {
	}

	public boolean load(java.util.HashMap initHash){
		LogMgr.debug(this.getClass(), "系统正在初始化CRUD...");
		// The path is the environment's config directory plus the CRUDConfigFilePath init value,
		// and this call replaces any earlier manager instance.
		AppEnv.setObject("CRUDManager",CRUDManager.getInstance(AppEnv.getConfigFilePath()+initHash.get("CRUDConfigFilePath")));
		CRUDManager.getInstance().setDebug(SysUtil.getBoolean((String)initHash.get("debug")));

    return true;
	}
}
