/*
 * Compresses and expands whole byte arrays in memory in two formats, GZIP and single-entry ZIP,
 * and packs a directory tree into a ZIP file or unpacks one into a directory. Each byte-array
 * method returns null or empty input unchanged. The in-memory methods collect output in a
 * ByteArrayOutputStream and close the compressing stream before taking its bytes, because closing
 * is what finishes the compressed data. zipDirectory opens one ZipOutputStream and hands it to the
 * recursive tree walk, while unzipDirectory checks each entry's canonical path against the target
 * root before writing.
 */
package cn.com.lanbemex.foundation.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	// 控制缓冲区大小
	private static final int BUFFERSIZE = 1024;

	// GZip压缩

	/**
	 * GZip压缩字节数组
	 * 
	 * @param bContent,需要压缩的内容
	 * @return 压缩后的内容
	 * @throws IOException
	 */
	public static byte[] gZip(byte[] bContent) throws IOException {
		// Empty input gets no GZIP header, so unGZip of that result also takes this early return
		// and the round trip stays empty.
		if (bContent == null || bContent.length == 0) {
			return bContent;
		}
		byte[] data = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The input length is passed as the deflater's buffer size, so larger inputs get larger
		// internal buffers.
		GZIPOutputStream gOut = new GZIPOutputStream(out, bContent.length);

		DataOutputStream objOut = new DataOutputStream(gOut);

		objOut.write(bContent);
		objOut.flush();
		// Closing finishes deflation and writes the trailer into out; calling toByteArray before
		// this would yield a truncated stream.
		gOut.close();

		data = out.toByteArray();
		out.close();
		return data;
	}

	/**
	 * GZip解压字节数组
	 * 
	 * @param bContent,需要解压的内容
	 * @return 解压后的内容
	 * @throws IOException
	 */
	public static byte[] unGZip(byte[] bContent) throws IOException {
		if (bContent == null || bContent.length == 0) {
			return bContent;
		}
		byte[] buf = new byte[BUFFERSIZE];

		ByteArrayInputStream in = new ByteArrayInputStream(bContent);

		GZIPInputStream pIn = new GZIPInputStream(in);

		DataInputStream objIn = new DataInputStream(pIn);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int count = 0;

		// A read may return fewer than 1024 bytes, so only count bytes are copied; a 2500-byte
		// payload could arrive as 1024, 1024 and 452 before -1.
		while ((count = objIn.read(buf, 0, buf.length)) != -1) {
			bos.write(buf, 0, count);
		}

		byte[] trueData = bos.toByteArray();

		bos.close();
		objIn.close();
		pIn.close();
		in.close();

		return trueData;
	}

	// Zip压缩
	/**
	 * Zip压缩字节数组
	 * 
	 * @param bContent
	 *            ,需要压缩的内容
	 * @return byte[],压缩后的内容
	 * @throws IOException
	 */
	public static byte[] zip(byte[] bContent) throws IOException {
		if (bContent == null || bContent.length == 0) {
			return bContent;
		}
		byte[] b = null;
		// 创建字节数组输出流
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// 创建zip输出流，包装字节数组输出流
		ZipOutputStream zip = new ZipOutputStream(bos);

		// 创建Zip条目，假设压缩为zip文件
		ZipEntry entry = new ZipEntry("zip");
		// The uncompressed size is declared in advance; ZipOutputStream checks it when the entry
		// is closed and throws if the written byte count differs.
		entry.setSize(bContent.length);
		zip.putNextEntry(entry);
		zip.write(bContent);

		zip.closeEntry();
		// 关闭输出流
		zip.close();
		// 转成字节数组
		b = bos.toByteArray();
		// 关闭bos
		bos.close();

		return b;
	}

	/**
	 * 解压字节数组，只读取第一个条目；没有条目时返回null
	 * 
	 * @param bContent
	 *            ,需要解压的内容
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] unZip(byte[] bContent) throws IOException {
		if (bContent == null || bContent.length == 0) {
			return bContent;
		}
		byte[] b = null;
		// 创建字节数组输入流,解压文件
		ByteArrayInputStream bis = new ByteArrayInputStream(bContent);
		// 创建ZipInputStream对象
		ZipInputStream zip = new ZipInputStream(bis);
		// 获取下一个条目
		if (zip.getNextEntry() != null) {
			byte[] buf = new byte[BUFFERSIZE];
			int num = -1;
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 从zip输入流读取字节，写入到baos
			while ((num = zip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			// 转成字节数组
			b = baos.toByteArray();
			baos.close();
		}
		// 关闭zip输入流
		zip.close();
		bis.close();
		return b;
	}

	// Zip级别的文件夹压缩与解压

	/**
	 * 压缩文件夹
	 * 
	 * @param directory
	 *            待压缩文件夹
	 * @param zipNam
	 *            压缩后的zip文件名
	 * @throws IOException
	 */
	public static void zipDirectory(String directory, String zipNam)
			throws IOException {
		File directoryFile = new File(directory);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipNam)));
		try {
			// The empty prefix makes entry names relative to the given directory, so
			// directory/a/b.txt is stored as a/b.txt.
			tree("", directoryFile, out);
		} finally {
			// Closing in finally also writes the ZIP central directory, even when the walk throws
			// partway.
			out.close();
		}
	}

	/**
	 * 压缩文件夹及其子文件夹
	 * 
	 * @param directory
	 *            父目录
	 * @param dir
	 *            dir文件夹
	 * @param out
	 *            压缩文件输出流
	 * @throws IOException
	 */
	private static void tree(String directory, File dir, ZipOutputStream out)
			throws IOException {
		// 列出当前目录，包括文件和文件夹
		File[] files = dir.listFiles();
		// Subdirectories only extend the name prefix and get no entry of their own, so an empty
		// folder leaves nothing in the archive.
		for (int index = 0; index < files.length; index++) {
			File file = files[index];
			// 判断是文件夹还是文件
			if (file.isDirectory()) {
				// 如果是文件夹则递归
				tree(directory + file.getName() + "/", file, out);
			} else {
				// 创建Zip条目并写入到压缩输出流
				String zipEntryName = directory + file.getName();
				// Names are built with "/" whatever the platform separator, which is the separator
				// ZIP entry names use.
				ZipEntry entry = new ZipEntry(zipEntryName);
				entry.setSize(file.length());
				entry.setTime(file.lastModified());
				// putNextEntry closes any entry still open, so no closeEntry call is needed
				// between files.
				out.putNextEntry(entry);
				InputStream fin = new BufferedInputStream(new FileInputStream(
						file));
				try {
					byte[] buff = new byte[BUFFERSIZE];
					int b;
					while ((b = fin.read(buff, 0, BUFFERSIZE)) != -1) {
						out.write(buff, 0, b);
					}
					out.flush();
				} finally {
					fin.close();
				}
			}
		}
	}

	/**
	 * 解压Zip文件夹
	 * 
	 * @param zipFileName
	 *            待解压zip文件名
	 * @param directory
	 *            解压目的目录
	 * @throws IOException
	 */
	public static void unzipDirectory(String zipFileName, String directory)
			throws IOException {
		ZipFile zin = new ZipFile(new File(zipFileName));
		File directoryFile = new File(directory);
		// The root is canonical and ends with a separator so the prefix test is exact: with root
		// /out/, a file resolving to /output/x fails startsWith and is skipped.
		String rootPath = directoryFile.getCanonicalPath();
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}

		InputStream in = null;
		FileOutputStream out = null;

		Enumeration e = zin.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();

			if (entry.isDirectory()) {
				File f = new File(directoryFile.getAbsoluteFile() + "/"
						+ entry.getName());
				// 跳过指向目标目录之外的条目
				if (!f.getCanonicalPath().startsWith(rootPath)) {
					continue;
				}
				// mkdir creates only the last level; missing parents are instead created by the
				// file branch's mkdirs.
				f.mkdir();
			} else {
				File ff = new File(directory, entry.getName());
				// 跳过指向目标目录之外的条目
				if (!ff.getCanonicalPath().startsWith(rootPath)) {
					continue;
				}
				// 获取输入流
				in = zin.getInputStream(entry);
				// 创建父目录
				File parent = new File(ff.getParent());
				// Parents are created here because an archive may list files without, or before,
				// the entries for their directories.
				parent.mkdirs();
				// 写本地文件
				out = new FileOutputStream(ff);
				try {
					byte[] buff = new byte[BUFFERSIZE];
					int b;
					while ((b = in.read(buff, 0, BUFFERSIZE)) != -1) {
						out.write(buff, 0, b);
					}
					out.flush();
				} finally {
					out.close();
				}
			}
		}
		zin.close();
	}

	/**
	 * 简单测试代码
	 * 
	 * @param origin
	 *            测试用的原始内容
	 */
	public static void test(byte[] origin) {
		try {
			System.out.println("原始长度 length is : " + origin.length);
			long start = System.currentTimeMillis();
			// Each step is timed separately by resetting start, so each printed time covers only
			// the call just made.
			byte[] gZipCnt = gZip(origin);
			System.out.println("GZip压缩后长度 : " + gZipCnt.length + ",耗费时间："
					+ (System.currentTimeMillis() - start));
			start = System.currentTimeMillis();
			byte[] ungZipCnt = unGZip(gZipCnt);
			System.out.println("GZip解压后长度 : " + ungZipCnt.length + ",耗费时间："
					+ (System.currentTimeMillis() - start));
			start = System.currentTimeMillis();
			byte[] zipCnt = zip(origin);

			System.out.println("Zip压缩后长度 : " + zipCnt.length + ",耗费时间："
					+ (System.currentTimeMillis() - start));
			start = System.currentTimeMillis();
			byte[] unZipCnt = unZip(zipCnt);
			System.out.println("Zip解压后长度 : " + unZipCnt.length + ",耗费时间："
					+ (System.currentTimeMillis() - start));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
