/*
 * Packs named byte arrays into one in-memory ZIP archive and unpacks such an archive back into
 * name/content pairs, reporting the outcome through a SecurityResult. Each list item is itself an
 * ArrayList whose element 0 is the entry name (String) and element 1 is the content (byte[]).
 * compress hands back the archive bytes through setOutData, while uncompress clears the caller's
 * list and then refills it. Failures in either direction are rethrown as a RuntimeException
 * carrying the cause's message. main runs a timed round trip on one file's bytes repeated 50
 * times.
 */
package cn.com.lanbemex.foundation.util;

import cn.com.lanbemex.foundation.security.SecurityResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipCompressor{

	Logger log = Logger.getLogger(ZipCompressor.class);
	
	final static int BUFFER_SIZE = 32*1024;

    private SecurityResult GetSecurityResultInstance() {
        return new SecurityResult();
    }
	public ZipCompressor() {
		super();
	}
	/**
	 * A wrong element type or a shorter inner list throws inside the try and surfaces as a
	 * RuntimeException; an empty inDetailList yields an archive with no entries that is still
	 * marked successful.
	 */
	public SecurityResult compress(ArrayList inDetailList) throws RuntimeException{
		SecurityResult result = GetSecurityResultInstance();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		String entryName = null;
		byte[] entryContent = null;
		ArrayList arrayList = null;
		try {
			// 压缩
			for(int i=0;i<inDetailList.size();i++){
				arrayList = (ArrayList)inDetailList.get(i);
				entryName = (String) arrayList.get(0);
				entryContent = (byte[]) (byte[]) arrayList.get(1);
				log.debug("压缩的文件名为：" + entryName + ";压缩的文件内容为:" + entryContent);
				ZipEntry ze = new ZipEntry(entryName);
				zos.putNextEntry(ze);
				zos.write(entryContent,0,entryContent.length);
			}
			// finish writes the central directory, so baos holds a complete archive before it is
			// copied out; copying earlier would give a truncated ZIP.
			zos.finish();
			result.setSuccess(true);
			result.appendMsg("压缩成功");
			result.setOutData(baos.toByteArray());
		} catch (Exception ex) {
			throw new RuntimeException("压缩出错"+ ex.getMessage());
		}finally{
			try {
				zos.close();
				baos.close();
			} catch (IOException e1) {
			}
		}
		return result;
	}

	/**
	 * Entries are appended as [name, bytes] pairs in the order they appear in the archive.
	 */
	public SecurityResult uncompress(byte[] inData, ArrayList outDetailList) {
		SecurityResult result = GetSecurityResultInstance();
		ByteArrayInputStream bais = new ByteArrayInputStream(inData);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipInputStream zis = new ZipInputStream(bais);
		BufferedOutputStream zos = new BufferedOutputStream(baos);

		outDetailList.clear();
		ArrayList arrayList = null;
		byte[] data = new byte[BUFFER_SIZE];
		int unzipSize = 0;
		try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				int readCount;
				// read returns -1 at the end of the current entry, not the whole archive, so this
				// inner loop drains exactly one entry.
				while ((readCount = zis.read(data, 0, BUFFER_SIZE)) != -1) {
					zos.write(data, 0, readCount);
				}
				// flush pushes the buffered tail into baos before it is copied; without it the
				// last bytes of the entry would be missing.
				zos.flush();
				arrayList = new ArrayList();
				arrayList.add(ze.getName());
				arrayList.add(baos.toByteArray());
				outDetailList.add(arrayList);

				// unzipSize totals the decompressed bytes across entries, and reset empties baos
				// so the next entry starts from zero.
				unzipSize += baos.size();
				baos.reset();
			}
			result.setSuccess(true);
			result.appendMsg("解压缩成功");
		}catch (Exception ex) {
			throw new RuntimeException("解压缩出错" + ex.getMessage());
		}finally {
			try {
				baos.close();
				zis.close();
				bais.close();
				zos.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	public static void main(String[] args) throws IOException {
		ZipCompressor zip = new ZipCompressor();
		ArrayList detailList = new ArrayList();
		FileInputStream fin = new FileInputStream("E:\\1.txt");
		FileOutputStream fout = new FileOutputStream("E:\\2.zip");
		// available is taken as the file size and read may fill fewer bytes; readCount times 50 is
		// the printed input size, so 1000 bytes prints 50000.
		byte[] btmp = new byte[fin.available()];
		int readCount = fin.read(btmp);
		ArrayList arrayList = null;
		int MAX_TEST_COUNT = 50;
		System.out.println("输入大小为 ：        " + readCount*MAX_TEST_COUNT);
		for(int testcount=0;testcount<MAX_TEST_COUNT;testcount++){
			arrayList = new ArrayList();
			arrayList.add("filename " + testcount);
			arrayList.add(btmp);
			detailList.add(arrayList);
		}
		long startTime = System.currentTimeMillis();
		SecurityResult result1 = zip.compress(detailList);
		if (result1.isSuccess()) {
			System.out.println("压缩执行时间为： "
					+ (System.currentTimeMillis() - startTime) + " ms");
			System.out.println(result1.getResultMsg());
		}
		startTime = System.currentTimeMillis();
		// detailList is reused as the output, so uncompress clears the input pairs and refills it
		// with the decoded entries.
		SecurityResult result2 = zip
				.uncompress(result1.getOutData(), detailList);
		if (result2.isSuccess()) {
			System.out.println("解压缩执行时间为： "
					+ (System.currentTimeMillis() - startTime) + " ms");
			System.out.println(result2.getResultMsg());

			for (int i = 0; i < detailList.size(); i++) {
				System.out.println("解压缩条目：  " + ((ArrayList) detailList.get(i)).get(0));
				fout.write((byte[])((ArrayList) detailList.get(i)).get(1));
			}
		}
	}

}
