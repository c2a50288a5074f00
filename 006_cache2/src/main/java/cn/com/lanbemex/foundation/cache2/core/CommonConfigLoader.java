/*
 * Loads cache settings from an XML file into one CommonCacheConfig held by a lazily created
 * singleton. load joins the web root with the configured relative path, reads the file, and hands
 * the text to parseConfig. parseConfig fills the global sizes and default duration, then builds a
 * BlockConfig per cache element through dealWithCacheAttribute. The web root is stored before
 * parsing because each cache's config-path is resolved against it. The same cCfg object is filled
 * in place and returned by every successful load, so a later load overwrites earlier values.
 */
package cn.com.lanbemex.foundation.cache2.core;

import cn.com.lanbemex.foundation.cache2.core.object.BlockConfig;
import cn.com.lanbemex.foundation.cache2.core.object.CommonCacheConfig;
import cn.com.lanbemex.foundation.cache2.exception.ConfigLackException;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 配置文件装载类
 */
public class CommonConfigLoader {

	private static Logger log = Logger.getLogger(CommonConfigLoader.class);

	/**
	 * Filled in place by parseConfig and returned by each successful load; it is never replaced.
	 */
	private CommonCacheConfig cCfg = new CommonCacheConfig();

	private String webrootpath = "";

	private static CommonConfigLoader loader = null;

	/**
	 * @return Returns the instance.
	 */
	public static CommonConfigLoader getInstance() {
		// Created on the first call; every later call returns that same instance.
		if (null == loader)
			loader = new CommonConfigLoader();
		return loader;
	}

	/**
	 * 私有初始化
	 */
	private CommonConfigLoader() {
	}

	/**
	 * 装载配置
	 */
	public CommonCacheConfig load(ConfigPathBean pbean) {
		// This must happen before parseConfig, because dealWithCacheAttribute prefixes each
		// config-path with this root.
		setWebRootPath(pbean.getWebPath());

		// For example, web path "/app/WEB-INF" and config path "mconfig/c.xml" give
		// "/app/WEB-INF/mconfig/c.xml".
		String fullpath = getWebRootPath() + "/" + pbean.getConfigPath();
		File file = new File(fullpath);
		if (file.exists() && file.isFile()) {
			try {
				parseConfig(FileUtil.readFile(fullpath));
			} catch (ConfigLackException e) {
				log.debug(e.getMessage());
				// A failure here returns null, though cCfg may already hold the values set before
				// it.
				return null;
			}
		} else {
			log.debug(fullpath + " not found!");
			return null;
		}

		return cCfg;
	}

	/**
	 * 解析配置文件
	 * 
	 * @param xml
	 */
	private void parseConfig(String xml) throws ConfigLackException {
		// Each size element must contain a decimal integer; otherwise Integer.parseInt throws
		// NumberFormatException, which load does not catch.
		int size;

		// 可用内存空间
		size = Integer.parseInt(XmlUtil.getFirstElementNode(xml, "maxMemSize")
				.getValueStr());
		cCfg.setMaxMemSize(size);

		// 最大分区个数
		size = Integer.parseInt(XmlUtil.getFirstElementNode(xml, "maxBlockSize")
				.getValueStr());
		cCfg.setMaxBlockSize(size);

		// 默认有效期
		size = Integer.parseInt(XmlUtil.getFirstElementNode(xml,
				"defaultDuration").getValueStr());
		cCfg.setDuration(size);

		// 缓存配置列表
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "cache");

		// Keyed by cache name, so a later cache element with the same name replaces an earlier
		// one.
		HashMap map = new HashMap();
		// With no cache elements, an empty map is still installed.
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				BlockConfig cfg = new BlockConfig();
				dealWithCacheAttribute(nodes[i], cfg);
				map.put(cfg.getCacheName(), cfg);
			}
		}
		// Replaces the whole map, so types from an earlier load disappear.
		cCfg.setConfigMap(map);
	}

	/*
	 * 处理单个cache配置属性
	 */
	private void dealWithCacheAttribute(XmlNode cacheNode, BlockConfig config) {
		// name属性
		String cacheName = cacheNode.getAttribute("name");
		config.setCacheName(cacheName);

		// class属性
		String cacheClass = cacheNode.getAttribute("class");
		config.setCacheClass(cacheClass);
		
		// division属性
		String division = cacheNode.getAttribute("division");
		// A missing or blank attribute means false. Only the exact text "true" enables it, so
		// "TRUE" or " true " count as false.
		if (division == null || "".equals(division.trim()))
			division = "false";
		config.setCacheDivision("true".equals(division));
		
		// default属性
		String first = cacheNode.getAttribute("default");
		// Follows the same rule as division: only the exact text "true" marks the default.
		if (first == null || "".equals(first.trim()))
			first = "false";
		config.setDefault("true".equals(first));

		// value部分属性
		String xml = cacheNode.getValueStr();

		// enabled属性
		boolean enable = SysUtil.getBoolean(XmlUtil.getFirstElementNode(xml,
				"enabled").getValueStr());
		config.setCacheEnabled(enable);

		// description属性
		String des = StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(xml,
				"description").getValueStr());
		config.setCacheDescription(des);

		// config-path属性
		XmlNode tmp = XmlUtil.getFirstElementNode(xml, "config-path");
		// config-path is optional; when it is absent, the block's config path is left unset.
		if(tmp != null) {
			String path = StringUtil.toUnEncodedXml(tmp.getValueStr());
			// A non-empty path is made relative to the web root, so "b.xml" becomes webroot +
			// "/b.xml". An empty path is stored unchanged.
			if(!"".equals(path)) 
				path = getWebRootPath() + "/" + path;
			config.setCacheConfigPath(path);
		}
	}

	/**
	 * @return Returns the webrootpath.
	 */
	public String getWebRootPath() {
		return webrootpath;
	}

	/**
	 * @param webrootpath
	 *        The webrootpath to set.
	 */
	public void setWebRootPath(String webrootpath) {
		this.webrootpath = webrootpath;
	}
}
