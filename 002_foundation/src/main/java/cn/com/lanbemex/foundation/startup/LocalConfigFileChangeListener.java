/*
 * Mirrors a local config directory into the web root. New or modified files are copied to the same
 * relative place under the web root, and vanished files are deleted there. runBefore resolves both
 * roots in Unix form and seeds timestamps. Each runWorking pass rescans with the same fileDateMap
 * and tempFileList snapshot used by the other listeners, copying during the scan and deleting
 * afterwards. If the directory is missing at start, seeding is skipped but dirFile is still set.
 * Once the directory appears, the next pass copies all its files as new.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 本地化xsl,xml,jsp等文件发生变化后监听器
 * 
 */
public class LocalConfigFileChangeListener extends AbstractDeadCycleThread {
	private String localConfigFilePath;

	private String webRootPath;

	private File dirFile;

	/**
	 * Maps each source file path to its lastModified() value as a string, from the previous scan.
	 */
	private Hashtable fileDateMap;

	private ArrayList tempFileList;

	public LocalConfigFileChangeListener() {
		localConfigFilePath = "";
		webRootPath = "";
		dirFile = null;
		fileDateMap = new Hashtable();
		tempFileList = new ArrayList();
	}

	/**
	 * Recurses through subdirectories. Copies happen inside the scan, so a copy that throws
	 * abandons the rest of this pass.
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
						copyLocalConfigFile(fileName);
					}
				} else {
					fileDateMap.put(fileName, newDate);
					if (!firstLook) {
						LogMgr.debug(getClass(), "系统检测到有新增加的配置文件["
								+ fileName + "],正在加载到内存...");
						copyLocalConfigFile(fileName);
					}
				}
			}
		}
	}

	/**
	 * Maps a source path to the web root by cutting off the local root's length, so t must begin
	 * with localConfigFilePath in Unix form. Example: root "/app/local", t "/app/local/xsl/a.xsl",
	 * web root "/web" gives "/web//xsl/a.xsl". The copy is then given the parent directory
	 * "/web/xsl".
	 */
	private void copyLocalConfigFile(String t) {
		String f = FileUtil.getUnixFilePath(t);
		int idx = localConfigFilePath.length();
		String destFile = (new StringBuilder(String.valueOf(webRootPath)))
				.append("/").append(f.substring(idx)).toString();
		LogMgr.debug(getClass(), "正在复制文件[" + f + "]到文件[" + destFile + "]...");
		FileUtil.copyFile(f, (new File(destFile)).getParent());
	}

	/**
	 * Uses the same path mapping as copyLocalConfigFile and removes the mirrored file, leaving the
	 * source untouched.
	 */
	private void deleteLocalConfigFile(String t) {
		String f = FileUtil.getUnixFilePath(t);
		int idx = localConfigFilePath.length();
		String destFile = (new StringBuilder(String.valueOf(webRootPath)))
				.append("/").append(f.substring(idx)).toString();
		LogMgr.debug(getClass(), "正在删除文件[" + destFile + "]...");
		FileUtil.deleteFile(destFile);
	}

	@Override
	public void runBefore() {
		// Both roots are put in Unix form so their lengths and prefixes line up with
		// getUnixFilePath(t) in the copy and delete mapping.
		localConfigFilePath = FileUtil.getUnixFilePath(AppEnv
				.getLocalConfigFilePath());
		webRootPath = FileUtil.getUnixFilePath(AppEnv.getWebRootPath());
		dirFile = new File(localConfigFilePath);
		if (!dirFile.exists()) {
			System.out
					.println((new StringBuilder("等待监听的配置文件目录["))
							.append(localConfigFilePath).append("]不存在!")
							.toString());
			// dirFile is already assigned, so later scans keep checking this path.
			return;
		}
		System.out
				.println(".......系统启动了本地化目录["
						+ localConfigFilePath
						+ "]文件动态变化监听器,"
						+ "当本地化配置文件发生变化后,自动复制本地化配置文件到"
						+ webRootPath
						+ "目录里去...");
		lookFileList(dirFile, true);
	}

	@Override
	public void runWorking() {
		try {
			tempFileList.clear();
			lookFileList(dirFile, false);
			ArrayList al = new ArrayList();
			String fileName;
			// Stale keys are gathered first because removing during keySet iteration would make
			// the iterator throw ConcurrentModificationException.
			for (Iterator i = fileDateMap.keySet().iterator(); i.hasNext(); ) {
				fileName = (String) i.next();
				if (!tempFileList.contains(fileName))
					al.add(fileName);
			}

			for (int i = 0; i < al.size(); i++) {
				fileDateMap.remove(al.get(i));
				LogMgr.debug(getClass(), "系统检测到配置文件[" + al.get(i)
						+ "]已经被物理删除,开始从内存删除...");
				// Deletes the web-root copy after the source has gone from the map.
				deleteLocalConfigFile((String) al.get(i));
			}

		} catch (Exception ex) {
			// Printed and ignored, so polling continues after the sleep.
			ex.printStackTrace();
		}
		try {
			Thread.currentThread();
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
		}
	}

	@Override
	public void runAfter() {
	}
}
