/*
 * Static helpers for the local file system: copying, moving and deleting files and directory
 * trees, reading and writing whole files as text or bytes, listing files recursively, and packing
 * to or unpacking from zip archives. Failures are mostly reported by printing a message and
 * returning false or null, not by throwing. Several methods pass paths through formatFilePath or
 * mkDirs first, and both create directories as a side effect, so copyFile, moveFile, unzipFile and
 * the zipFile variants can create folders before any data moves. moveFile is copyFile followed by
 * deleteFile, and copyFileToFile chains readFileToBytes with writeBytesToFile.
 */
package cn.com.lanbemex.foundation.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	
	static{
		// Runs once when the class is initialized, so the check happens before any helper here can
		// be used.
		SysUtil.checkPerm();
	}
	
	/**
	 * Private so the class, which holds only static members, cannot be instantiated.
	 */
	private FileUtil(){
		
	}
	
	/**
	 * Copies one regular file, with the transfer done by SysUtil.writeStream; an existing target
	 * is deleted first. Returns false on any exception, including a missing source when its input
	 * stream is opened.
	 */
	private static boolean doCopyFile(String src, String dst) {
		InputStream in;
		OutputStream out;
		try{
			File srcFile = new File(src);
			File dstFile = new File(dst);
			if(dstFile.exists()){
				dstFile.delete();
			}
			in = new FileInputStream(srcFile);
		    out = new FileOutputStream(dstFile);
		    try{
		    	SysUtil.writeStream(in, out);
		    	return true;
		    }catch (IOException ioe){
		    	System.out.println(ioe.toString());
		    	ioe.printStackTrace();
		    	return false;
		    }finally{
		    	in.close();
				out.close();
		    }
		}catch(Exception ex){
			System.out.println(ex.toString());
		    ex.printStackTrace();
		    return false;
		}
	}
	
	/**
	 * Copies a file or a directory's contents into dst. Trailing slashes are trimmed and dst is
	 * created as a directory before anything else, so a single source file lands inside it under
	 * its own name: copyFile("a/x.txt","b") writes b/x.txt, and copyFile("a/x.txt","b/y.txt")
	 * writes b/y.txt/x.txt. Returns false if src is missing, or if src is a directory and dst is
	 * not.
	 */
	public static boolean copyFile(String src,String dst){
		src = StringUtil.replaceStr(src,"\\","/");
		dst = StringUtil.replaceStr(dst,"\\","/");
		if(src.endsWith("/")){
			src = src.substring(0,src.length()-1);
		}
		if(dst.endsWith("/")){
			dst = dst.substring(0,dst.length()-1);
		}
		mkDirs(dst+"/");
		File srcFile = new File(src);
		File dstFile = new File(dst);
		if(!srcFile.exists()){
			System.out.println("源文件或目录不存在!");
			return false;
		}
		String oriFileName = srcFile.getName();
		boolean dstIsDir = dstFile.isDirectory();
		boolean oriIsDir = srcFile.isDirectory();
		boolean oriIsFile = srcFile.isFile();
		// If dst already exists as a regular file, mkDirs cannot turn it into a directory,
		// dstIsDir stays false and the source overwrites that file.
		if(oriIsFile){
			String oriFileFullPath = "";
			if(dstIsDir){
				dst = dstFile.getAbsolutePath()+"/"+oriFileName;
				oriFileFullPath = srcFile.getAbsolutePath();
			}else{
				oriFileFullPath = srcFile.getAbsolutePath();
			}
			return doCopyFile(oriFileFullPath,dst);
		}else if(oriIsDir&&dstIsDir){
			String[] fileNameList = srcFile.list();
			for(int i=0;i<fileNameList.length;i++){
				String oriFileFullPath = srcFile.getAbsolutePath()+"/"+fileNameList[i];
				String dstFileFullPath = dstFile.getAbsolutePath()+"/"+fileNameList[i];
				File tmpFile = new File(oriFileFullPath);
				if(tmpFile.isFile()){
					if(!doCopyFile(oriFileFullPath,dstFileFullPath)){
						return false;
					}
				}else{
					if(!copyFile(oriFileFullPath,dstFileFullPath)){
						return false;
					}
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Holds the whole source in memory, then writes it to target, creating target's parent
	 * directories; nothing is written when source is missing.
	 */
	public static void copyFileToFile(String source,String target) {
		if (!exists(source)){
			System.out.println("原文件["+source+"]不存在!");
			return;
		}
		byte[] contents = readFileToBytes(source);
		writeBytesToFile(target,contents);
	}
	
	/**
	 * Deletes depth-first: a directory's children go before the directory itself, since
	 * File.delete fails on a non-empty directory. A missing path counts as success; the first
	 * entry that cannot be deleted stops the walk with false and leaves the rest.
	 */
	public static boolean deleteFile(File file) {
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				boolean success = deleteFile(new File(file, files[i]));
				if (!success) {
				return false;
				}
			}
		}
		return file.delete();
	}
	
	public static boolean deleteFile(String filePath) {
		return deleteFile(new File(filePath));
	}
	
	public static boolean exists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Creates the path as a directory when nothing exists there, then returns it with a trailing
	 * "/" when it names a directory: "out/logs" becomes "out/logs/" once mkDirs has created it,
	 * while an existing regular file keeps its path unchanged because mkdirs does not replace it.
	 */
	public static String formatFilePath(String path) {
		path = StringUtil.replaceStr(path,"\\","/");
		mkDirs(path);
		File file = new File(path);
		if(path.endsWith("/")){
			path = path.substring(0,path.length()-1);
			return path+"/";
		}else if(file.isDirectory()&&!path.endsWith("/")){
			return path+"/";
		}else{
			return path;
		}
	}
	
	/**
	 * File.length returns 0 for a missing path and an unspecified value for a directory.
	 */
	public static long getSize(String filePath) {
		File file = new File(filePath);
		return file.length();
	}
	
	public static String getUnixFilePath(String path) {
		path = StringUtil.replaceStr(path, "\\", "/");
		path = StringUtil.replaceStr(path, "//", "/");
		return path;
	}
	
	/**
	 * Compares only the last path component, ignoring case: ("docs/Report.PDF","pdf") is true,
	 * while a type given with its own dot, such as ".pdf", does not match "report.pdf" because a
	 * second dot is added.
	 */
	public static boolean isValidExtendName(String fileName,String type) {
		File file = new File(fileName);
		String name = file.getName().toLowerCase();
		type = type.toLowerCase();
		return name.endsWith("."+type);
	}
	
	/**
	 * File.mkdirs also creates missing parents; its false result, when the directory already
	 * exists or cannot be made, is ignored here.
	 */
	public static void mkDirs(String path) {
		path = StringUtil.replaceStr(path,"\\","/");
		File file;
		file = new File(path);
		file.mkdirs();
	}
	
	/**
	 * Moves by copying then deleting, so a failed copy leaves src untouched and a failed delete
	 * leaves both copies. For a directory, dst first becomes dst/<src name> because copyFile
	 * copies only a directory's contents: moveFile("a/logs","b") ends with b/logs.
	 */
	public static boolean moveFile(String src, String dst) {
		File srcFile = new File(src);
		if(!srcFile.exists()){
			return false;
		}
		if(srcFile.isDirectory()){
			dst = formatFilePath(dst)+srcFile.getName();
		}
		boolean success = copyFile(src, dst);
		if(!success){
			return false;
		}
		success = deleteFile(src);
		if(!success){
			return false;
		}
		return true;
	}
	
	/**
	 * Decodes with the platform default charset and rejoins lines with "\r\n", so the result uses
	 * CRLF whatever the input used and has no trailing line break. Closing the reader also closes
	 * the given stream.
	 */
	public static String readFile(InputStream inputStream) {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader (inputStream));  
			// The first line is appended before the loop so that separators go only between lines.
			buf.append(reader.readLine());
			String line;
			while((line = reader.readLine())!=null){
				buf.append("\r\n");
				buf.append(line);
			}
		} catch(FileNotFoundException e) {
			System.out.println("文件不存在!");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("读取文件时,出现输入输出异常!");
			e.printStackTrace();
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					System.out.println("关闭文件时,出现输入输出异常!");
					e.printStackTrace();
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Same line joining as readFile(InputStream); a file that cannot be opened prints a message
	 * and yields an empty string.
	 */
	public static String readFile(String filePath) {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader (new FileInputStream(filePath)));  
			buf.append(reader.readLine());
			String line;
			while((line = reader.readLine())!=null){
				buf.append("\r\n");
				buf.append(line);
			}
		} catch(FileNotFoundException e) {
			System.out.println("文件:"+filePath+"不存在!");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("读取文件:"+filePath+"时,出现输入输出异常!");
			e.printStackTrace();
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					System.out.println("关闭文件:"+filePath+"时,出现输入输出异常!");
					e.printStackTrace();
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * 读取整个文件内容(原样,不改行尾);文件不存在或读取失败时返回null
	 */
	public static String readFile2(String filePath) {
		// Decodes with the platform default charset.
		byte[] contents = readFileToBytes(filePath);
		return contents == null ? null : new String(contents);
	}
	
	public static String readFileLine(String filePath,int lineNum) {
		BufferedReader reader = null;
		String line="";
		try {
			reader = new BufferedReader(new InputStreamReader (new FileInputStream(filePath)));
			int count=1;
			while((line = reader.readLine())!=null){
				if(count==lineNum){
					break;
				}
				count++;
			}
		} catch(FileNotFoundException e) {
			System.out.println("文件:"+filePath+"不存在!");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("读取文件:"+filePath+"时,出现输入输出异常!");
			e.printStackTrace();
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					System.out.println("关闭文件:"+filePath+"时,出现输入输出异常!");
					e.printStackTrace();
				}
			}
		}
		return line;
	}
	
	/**
	 * Fills fileList in place with the absolute path of every regular file under directory,
	 * recursing into any entry that is not a regular file. A null list or a missing directory
	 * leaves it unchanged.
	 */
	public static void readFileList(ArrayList fileList,String directory) {
		if(fileList==null){
			return;
		}
		File file = new File (directory);
		if(!file.exists()){
			System.out.println("目录不存在!");
			return;
		}
		String[] fileArray = file.list();
		for(int i=0;i<fileArray.length;i++){
			String fullPath = file.getAbsolutePath()+"/"+fileArray[i];
			File tmpFile = new File(fullPath);
			if(tmpFile.isFile()){
				fileList.add(fullPath);
			}else{
				readFileList(fileList,fullPath);
			}
		}
		return;
	}
	
	/**
	 * The stream is read until its end; it is closed here on success.
	 */
	public static byte[] readFileToBytes(InputStream in) {
		// Copies in 2048-byte chunks into memory, so the whole stream is held at once; returns
		// null when a read fails.
		byte contents[] = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int n;
			while((n = in.read(buf)) != -1){
				baos.write(buf, 0, n);
			}
			contents = baos.toByteArray();
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return contents;
	}
	
	/**
	 * Returns null and prints a message when the file does not exist.
	 */
	public static byte[] readFileToBytes(String src) {
		byte contents[] = null;
		if(exists(src)) {
			try{
				FileInputStream fis = new FileInputStream(src);
				contents = new byte[fis.available()];
				fis.read(contents);
				fis.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			System.out.println("文件["+src+"]不存在!");
		}
		return contents;
	}
	
	/**
	 * Extracts the archive under targetFolder, which formatFilePath creates first. Each entry name
	 * goes through resolveEntryFile, so a name that resolves outside the folder throws and ends
	 * the extraction with false.
	 */
	public static boolean unzipFile(String zipFile,String targetFolder){
		boolean iRet = true;
		targetFolder = formatFilePath(targetFolder);
		try {
			BufferedInputStream bi;
			int BUFF_SIZE = 2048;
			ZipFile zip = null;
			zip = new ZipFile(zipFile);
			// Folder entries become directories, other entries regular files; the first failing entry aborts the loop
			// and the method returns false, leaving earlier entries on disk.
			for (Enumeration entries = 	zip.entries(); entries.hasMoreElements();	) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File outFile = resolveEntryFile(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				// Parent folders are created for each file because an archive need not hold
				// directory entries ahead of its files.
				outFile.getParentFile().mkdirs();
				bi = new BufferedInputStream(zip.getInputStream(entry));
				byte[] buffer = new byte[BUFF_SIZE];
				BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(outFile), BUFF_SIZE);
				int count;
				while ((count = bi.read(buffer, 0, BUFF_SIZE)) != -1) {
					bo.write(buffer, 0, count);
				}
				bo.flush();
				bo.close();
				bi.close();
			}
			zip.close();
		} catch (Exception e) {
			iRet = false;
			System.out.println("Exception at zipFile:" + e.getMessage());
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * Canonicalizes the folder and targetFolder + entryName, resolving ".." segments and symbolic
	 * links, then requires the entry path to start with the folder plus a separator. With folder
	 * /data/out, "a/b.txt" gives /data/out/a/b.txt and passes, while "../x" gives /data/x and
	 * throws; the added separator stops /data/outside/x from matching. targetFolder must already
	 * end in a separator, as formatFilePath gives a directory, since the name is appended
	 * directly.
	 */
	private static File resolveEntryFile(String targetFolder, String entryName) throws IOException {
		String basePath = new File(targetFolder).getCanonicalPath();
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		File outFile = new File(targetFolder + entryName).getCanonicalFile();
		if(!outFile.getPath().startsWith(basePath)){
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		return outFile;
	}
	
	/**
	 * Same extraction as unzipFile, but reads the archive sequentially through ZipInputStream; any
	 * exception returns false with earlier entries left on disk.
	 */
	public static boolean unzipFile2(String zipFileString, String outPathString) {
    	try {
    		String targetFolder = formatFilePath(outPathString);
    		FileInputStream fis = new FileInputStream(zipFileString);
    		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
    		ZipEntry entry;
			while((entry = zis.getNextEntry()) != null) {
				File outFile = resolveEntryFile(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				outFile.getParentFile().mkdirs();
				byte[] buffer = new byte[2048];
				FileOutputStream fos = new FileOutputStream(outFile);
				int len = 0;
				// zis.read returns -1 at the end of the current entry, not of the archive, so each
				// file receives only its own bytes.
				while((len = zis.read(buffer,0,2048)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				fos.close();
			}
			zis.close();
		}catch (Exception e) {
			e.printStackTrace();
			return false;
    	}
    	return true;
    }
	
	public static boolean writeBytesToFile(String path,byte[] contents) {
		return writeBytesToFile(path,contents,false);
	}
	
	/**
	 * Creates missing parent directories, then writes contents, replacing the file or, with append
	 * true, adding to its end. Returns false on an IOException while creating or writing; a
	 * failure while closing is only printed.
	 */
	public static boolean writeBytesToFile(String path,byte[] contents,final boolean append) {
		boolean iRet = true;
		File oldFile = new File(path);
		String prefixPath = oldFile.getParent();
		if (prefixPath != null) {
			mkDirs(prefixPath);
		}
		File file = new File(oldFile.getParent(),oldFile.getName());
		BufferedOutputStream buffOutStr = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			buffOutStr = new BufferedOutputStream(new FileOutputStream(path,append));
			buffOutStr.write(contents);
			buffOutStr.flush();
		} catch (IOException e) {
			System.out.println("写文件:"+path+"时,出现输入输出异常!");
			e.printStackTrace();
			iRet = false;
		} finally {
			if(buffOutStr != null) {
				try {
					buffOutStr.close();
				} catch (IOException e) {
					System.out.println("关闭文件:"+path+"时,出现输入输出异常!");
					e.printStackTrace();
				}
			}
		}
		return iRet;
	}
	
	public static boolean writeFile(String path,String contents) {
		return writeFile(path,contents,false);
	}

	/**
	 * Same as writeBytesToFile, with contents encoded by String.getBytes in the platform default
	 * charset.
	 */
	public static boolean writeFile(String path,String contents,final boolean append) {
		boolean iRet = true;
		File oldFile = new File(path);
		String prefixPath = oldFile.getParent();
		if (prefixPath != null) {
			mkDirs(prefixPath);
		}
		File file = new File(oldFile.getParent(),oldFile.getName());
		BufferedOutputStream buffOutStr = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			buffOutStr = new BufferedOutputStream(new FileOutputStream(path,append));
			buffOutStr.write(contents.getBytes());
			buffOutStr.flush();
		} catch (IOException e) {
			System.out.println("写文件:"+path+"时,出现输入输出异常!");
			e.printStackTrace();
			iRet = false;
		} finally {
			if(buffOutStr != null) {
				try {
					buffOutStr.close();
				} catch (IOException e) {
					System.out.println("关闭文件:"+path+"时,出现输入输出异常!");
					e.printStackTrace();
				}
			}
		}
		return iRet;
	}
	
    /**
     * formatFilePath is applied so that a directory path ends in "/" and child names can be
     * appended directly. Only the files directly inside a directory are added, each under its bare
     * name; returns null on any failure.
     */
    public static byte[] zipFile(String target) {
    	try{
    		target = formatFilePath(target);
	        int BUFF_SIZE = 2048;
	    	BufferedInputStream bi = null;
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		// The archive is built in memory; zos.close must run before toByteArray so that the
    		// last entry and the archive's central directory are flushed into baos.
    		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(baos));
    		byte[] data = new byte[BUFF_SIZE];
    		File file = new File(target);
    		if(file.isDirectory()) {
    			String[] subFiles = file.list();
    			for(int i=0;i<subFiles.length;i++) {
    				if(new File(target+subFiles[i]).isDirectory()) {
    					continue;
    				}
    				FileInputStream fi = new FileInputStream(target+subFiles[i]);
    				bi = new BufferedInputStream(fi, BUFF_SIZE);
        			ZipEntry entry = new ZipEntry(subFiles[i]);
    		        zos.putNextEntry(entry);
    		        int count;
    		        while((count = bi.read(data, 0, BUFF_SIZE)) != -1){
    		             zos.write(data, 0, count);
    		        }
    		        zos.flush();
    		        bi.close();
    			}
    		}else{
    			// A regular file becomes a single entry named after the file alone, without its
    			// folders.
    			FileInputStream fi = new FileInputStream(target);
				bi = new BufferedInputStream(fi, BUFF_SIZE);
    			ZipEntry entry = new ZipEntry(file.getName());
		        zos.putNextEntry(entry);
		        int count;
		        while((count = bi.read(data, 0, BUFF_SIZE)) != -1){
		             zos.write(data, 0, count);
		        }
		        zos.flush();
		        bi.close();
    		}
    		zos.close();
    		return baos.toByteArray();
    	}catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Writes the archive to dst instead of into memory, deleting any existing dst first; src is
     * handled as in zipFile(String), with only a directory's top-level files added under bare
     * names. Returns false on any exception.
     */
    public static boolean zipFile(String dst,String src) {
    	boolean iRet = true;
    	try{
    		src = formatFilePath(src);
    		File tmpZip = new File(dst);
    		if(tmpZip.exists()) {
    			deleteFile(dst);
    		}
	        int BUFF_SIZE = 2048;
	    	BufferedInputStream bi = null;
	    	FileOutputStream fos = new FileOutputStream(dst);
    		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
    		byte[] data = new byte[BUFF_SIZE];
    		File file = new File(src);
    		if(file.isDirectory()) {
    			String[] subFiles = file.list();
    			for(int i=0;i<subFiles.length;i++) {
    				if(new File(src+subFiles[i]).isDirectory()) {
    					continue;
    				}
    				FileInputStream fi = new FileInputStream(src+subFiles[i]);
    				bi = new BufferedInputStream(fi, BUFF_SIZE);
        			ZipEntry entry = new ZipEntry(subFiles[i]);
    		        zos.putNextEntry(entry);
    		        int count;
    		        while((count = bi.read(data, 0, BUFF_SIZE)) != -1){
    		             zos.write(data, 0, count);
    		        }
    		        zos.flush();
    		        bi.close();
    			}
    		}
    		else{
    			FileInputStream fi = new FileInputStream(src);
				bi = new BufferedInputStream(fi, BUFF_SIZE);
    			ZipEntry entry = new ZipEntry(file.getName());
		        zos.putNextEntry(entry);
		        int count;
		        while((count = bi.read(data, 0, BUFF_SIZE)) != -1){
		             zos.write(data, 0, count);
		        }
		        zos.flush();
		        bi.close();
    		}
    		zos.close();
    	}
    	catch (Exception e) {
    		iRet = false;
    		e.printStackTrace();
    	}
    	return iRet;
    }
    
    /**
     * Zips each listed path, which must be a String naming a readable file, into an in-memory
     * archive under its bare name. Two paths with the same file name make putNextEntry throw a
     * ZipException for the duplicate entry, and null is returned, as for any failure; an empty
     * list gives an archive with no entries.
     */
    public static byte[] zipFile(ArrayList src) {
    	try{
	        int BUFF_SIZE = 2048;
	    	BufferedInputStream bi = null;
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(baos));
    		byte[] data = new byte[BUFF_SIZE];
    		for(int i=0;i<src.size();i++){
    			String fileItem = (String)src.get(i);
    			File file = new File(fileItem);
				FileInputStream fi = new FileInputStream(fileItem);
				bi = new BufferedInputStream(fi, BUFF_SIZE);
    			ZipEntry entry = new ZipEntry(file.getName());
		        zos.putNextEntry(entry);
		        int count;
		        while((count = bi.read(data, 0, BUFF_SIZE)) != -1){
		             zos.write(data, 0, count);
		        }
		        zos.flush();
		        bi.close();
    		}
    		zos.close();
    		return baos.toByteArray();
    	}catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
}
