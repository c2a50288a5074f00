/*
 * Watches a fixed list of application config files by modification time and calls AppMgr.reload()
 * when any listed file is modified, appears, or disappears. runBefore records the starting
 * timestamps without reloading. Each runWorking pass rescans through lookFileList, which records
 * every path it finds in tempFileList. It then treats any path still in fileDateMap that was not
 * found as deleted. Several changes in one pass lead to a single reload, and each pass ends with a
 * one-second sleep.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 应用基本配置文件发生变化后监听器
 * 
 */
public class ApplicationFileChangeListener extends AbstractDeadCycleThread {
	/**
	 * Path strings supplied by the caller. The list is read on every scan, so each scan sees its
	 * current contents.
	 */
	private ArrayList appconfigFileList;

	/**
	 * Maps File.getPath() to lastModified() as a decimal string. It holds the snapshot from the
	 * previous scan.
	 */
	private Hashtable fileDateMap;

	private ArrayList tempFileList;

	public ApplicationFileChangeListener(ArrayList fileList) {
		fileDateMap = new Hashtable();
		tempFileList = new ArrayList();
		appconfigFileList = fileList;
	}

	/**
	 * Returns true if any existing listed file has a new timestamp, or is unseen and firstLook is
	 * false. Missing files are skipped here, so their removal is detected in runWorking. Example:
	 * stored "1000" and lastModified now 2000 gives "2000" stored and true returned.
	 */
	private boolean lookFileList(boolean firstLook) {
		boolean changed = false;
		for (int i = 0; i < appconfigFileList.size(); i++) {
			File f = new File((String) appconfigFileList.get(i));
			if (f.exists()) {
				String fileName = f.getPath();
				tempFileList.add(fileName);
				String newDate = String.valueOf(f.lastModified());
				if (fileDateMap.containsKey(fileName)) {
					String oldDate = (String) fileDateMap.get(fileName);
					if (!newDate.equals(oldDate)) {
						fileDateMap.put(fileName, newDate);
						LogMgr.debug(getClass(), "系统检测到配置文件[" + fileName
								+ "]有修改,正在重新加载到内存...");
						// Marks the change and keeps scanning, so later files are still listed
						// and checked on this pass.
						changed = true;
					}
					// A known file must not fall through into the new-file branch below.
					continue;
				}
				fileDateMap.put(fileName, newDate);
				// On the first look, unseen files only seed the map and do not count as changes.
				if (!firstLook) {
					LogMgr.debug(getClass(), "系统检测到有新增加的配置文件["
							+ fileName + "],正在加载到内存...");
					changed = true;
				}
			}
		}
		return changed;
	}

	private void reload() {
		AppMgr.reload();
	}

	@Override
	public void runBefore() {
		System.out.println("系统启动了应用基本配置文件[" + appconfigFileList + "]动态变化监听器,"
				+ "当本地化配置文件发生变化后,自动重新卸载和装载应用!");
		lookFileList(true);
	}

	@Override
	public void runWorking() {
		try {
			boolean needreload = false;
			// The deletion check compares against this scan only. Without clearing, a removed file
			// would stay listed and never be reported.
			tempFileList.clear();
			needreload = lookFileList(false);
			ArrayList al = new ArrayList();
			String fileName;
			// Stale keys are collected first and removed afterwards, because removing from a
			// Hashtable while iterating its keySet makes the iterator throw
			// ConcurrentModificationException.
			for (Iterator i = fileDateMap.keySet().iterator(); i.hasNext(); ) {
				fileName = (String) i.next();
				if (!tempFileList.contains(fileName))
					al.add(fileName);
			}

			for (int i = 0; i < al.size(); i++) {
				fileDateMap.remove(al.get(i));
				LogMgr.debug(getClass(), "系统检测到配置文件[" + al.get(i)
						+ "]已经被物理删除,开始从内存删除...");
				needreload = true;
			}

			if (needreload)
				reload();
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
}
