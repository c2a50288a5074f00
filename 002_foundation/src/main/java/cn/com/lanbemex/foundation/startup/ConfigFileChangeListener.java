/*
 * Recursively watches a directory tree and reports each file-level change to an IAppPlugInDynamic
 * loader. A new timestamp calls changeConfigFile, a file appearing after the first scan calls
 * addConfigFile, and a vanished file calls deleteConfigFile. runBefore seeds fileDateMap from the
 * first scan. Each runWorking pass clears tempFileList, rescans, and reports map keys that were
 * not seen. Changes are reported file by file rather than as one reload. setLoader lets a reloaded
 * plugin take over the callbacks.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * plugin配置文件目录发生变化后监听器
 * 
 */
public class ConfigFileChangeListener extends AbstractDeadCycleThread {
	private String configFilePath;

	/**
	 * volatile so a loader swapped in by setLoader from another thread is visible to the polling
	 * thread on its next pass.
	 */
	private volatile IAppPlugInDynamic loader;

	private File dirFile;

	private Hashtable fileDateMap;

	private ArrayList tempFileList;

	public ConfigFileChangeListener(String configFilePath,
			IAppPlugInDynamic loader) {
		this.configFilePath = "";
		this.loader = null;
		dirFile = null;
		fileDateMap = new Hashtable();
		tempFileList = new ArrayList();
		this.loader = loader;
		// Builds dirFile and only warns if the directory is missing. Scans then find nothing until
		// it exists. The log line below needs a non-null loader because it calls
		// loader.getClass().
		setConfigFilePath(configFilePath);
		LogMgr.debug(getClass(), "系统启动了目录[" + configFilePath
				+ "]文件动态变化监听器,对应的loader为:" + loader.getClass() + "...");
	}

	/**
	 * Only regular files are recorded, keyed by File.getPath(), so the keys carry the directory
	 * prefix from configFilePath. A nonexistent f adds nothing.
	 */
	private void lookFileList(File f, boolean firstLook) {
		if (f.exists()) {
			String fileName;
			if (f.isDirectory()) {
				File ls[] = f.listFiles();
				for (int i = 0; i < ls.length; i++) {
					lookFileList(ls[i], firstLook);
				}

			} else {
				fileName = f.getPath();
				tempFileList.add(fileName);
				String newDate = String.valueOf(f.lastModified());
				if (fileDateMap.containsKey(fileName)) {
					String oldDate = (String) fileDateMap.get(fileName);
					if (!newDate.equals(oldDate)) {
						fileDateMap.put(fileName, newDate);
						LogMgr.debug(getClass(), "系统检测到配置文件[" + fileName
								+ "]有修改,正在重新加载到内存...");
						// The callback runs on the polling thread in the middle of the scan. If it
						// throws, the rest of this pass is abandoned.
						loader.changeConfigFile(fileName);
					}
				} else {
					fileDateMap.put(fileName, newDate);
					if (!firstLook) {
						LogMgr.debug(getClass(), "系统检测到有新增加的配置文件["
								+ fileName + "],正在加载到内存...");
						loader.addConfigFile(fileName);
					}
				}
			}
		}
	}

	/**
	 * 插件重新装载后,由新的插件实例接收该目录的变化
	 */
	public void setLoader(IAppPlugInDynamic loader) {
		this.loader = loader;
	}

	@Override
	public void runBefore() {
		lookFileList(dirFile, true);
	}

	@Override
	public void runWorking() {
		try {
			tempFileList.clear();
			lookFileList(dirFile, false);
			ArrayList al = new ArrayList();
			String fileName;
			for (Iterator i = fileDateMap.keySet().iterator(); i.hasNext(); ) {
				fileName = (String) i.next();
				if (!tempFileList.contains(fileName))
					al.add(fileName);
			}

			for (int i = 0; i < al.size(); i++) {
				fileDateMap.remove(al.get(i));
				LogMgr.debug(getClass(), "系统检测到配置文件[" + al.get(i)
						+ "]已经被物理删除,开始从内存删除...");
				// The loader receives the stored key, the same path form it got from add or
				// change.
				loader.deleteConfigFile((String) al.get(i));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Thread.currentThread();
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {}
	}

	@Override
	public void runAfter() {
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	/**
	 * fileDateMap is not cleared here. Entries from a previous directory therefore show up as
	 * deleted on the next pass.
	 */
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
		dirFile = new File(this.configFilePath);
		if (!dirFile.exists())
			LogMgr.warn(getClass(), "等待监听的配置文件目录[" + this.configFilePath
					+ "]不存在!");
	}
}
