/*
 * Compresses outgoing payloads longer than data_zip_min_length with gzip and appends the five-byte
 * ZIP_FLAG trailer. Incoming data is decompressed only when it ends with that trailer, and is
 * otherwise returned unchanged. An IOException from ZipUtil is wrapped in DataProcessException.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.ZipUtil;

import java.io.IOException;
import java.util.Arrays;

public class Zip2DataFilter implements IDataFilter {
	
	public static final byte[] ZIP_FLAG ={0x42,0x42,0x42,0x42,0x42}; 
	
	static{
		
		// The field declaration below has no initializer, so the value set here stays: 512, unless
		// the data_zip_min_length parameter is numeric.
		data_zip_min_length = 512;
		if(AppEnv.getParameter("data_zip_min_length")!=null && StringUtil.isNumber(AppEnv.getParameter("data_zip_min_length").toString())){
			data_zip_min_length = Integer.parseInt(AppEnv.getParameter("data_zip_min_length").toString());
		}
	}
	
	
	public static int data_zip_min_length;

	@Override
	public int dataFileInMessHeadIndex() {
		return 1;
	}

	@Override
	public int dataFilterInAttrValue() {
		// Reports 2, where ZipDataFilter reports 1.
		return 2;
	}

	@Override
	public void setMessageHead(byte[] messhead) {
		
	}

	@Override
	public byte[] processRevData(byte[] revData, String commandType,boolean isLoging) throws DataProcessException {
		try{
		//解压缩
		if(revData.length<ZIP_FLAG.length)
			return revData;
		//匹配是否满足需要解压的条件
		byte[] flag = new byte[ZIP_FLAG.length];
		// Copies the last five bytes in order: i = 4 takes revData[length - 1] and i = 0 takes
		// revData[length - 5]. Data shorter than the trailer was already returned unchanged.
		for(int i=ZIP_FLAG.length-1;i>=0;i--){
			flag[i] = revData[revData.length-(ZIP_FLAG.length-i)];
		}
		if(!Arrays.equals(flag, ZIP_FLAG))
			return revData;
		
		// Strips the trailer before ungzipping, so 105 received bytes give 100 bytes of gzip data.
		byte[] result = ZipUtil.unGZip(arrayscopyOf(revData,(revData.length-ZIP_FLAG.length)));
		if (isLoging) {
	            int beforeLen = revData==null?0:revData.length;
	            int afterLen = result==null?0:result.length;
	        
	            LogMgr.debug(ZipDataFilter.class, "SCTP命令[" + commandType + "]，gzip解压，原数据的长度为："+beforeLen+";解压后的数据长度为："+afterLen);
	    }
		
		
		return result;
		}catch (IOException e) {
			throw new DataProcessException("进行数据解压缩时出现错误",  e);
			}
	}

	@Override
	public byte[] processSendData(byte[] sendData, String commandType,boolean isLoging) throws DataProcessException {

		// A payload of exactly data_zip_min_length bytes, 512 by default, is sent raw, while one
		// of 513 bytes is compressed.
		try {
			//压缩
			if(sendData.length<=data_zip_min_length)
				return sendData;
			
			byte[] zipdata = ZipUtil.gZip(sendData);
			//在压缩数据后追加压缩标记
			byte[] result = arrayscopyOf(zipdata,(zipdata.length+ZIP_FLAG.length));
			
			// The copy above is zero-padded by five extra bytes, which this loop overwrites with
			// ZIP_FLAG.
			for(int i=0;i<ZIP_FLAG.length;i++){
				result[zipdata.length+i] = ZIP_FLAG[i];
			}
		
			if (isLoging) {
	            int beforeLen = sendData==null?0:sendData.length;
	            int afterLen = result==null?0:result.length;
	        
	            LogMgr.debug(ZipDataFilter.class, "SCTP命令[" + commandType + "]，gzip压缩，原数据的长度为："+beforeLen+";压缩后的数据长度为："+afterLen);
	        }
			return result;
		} catch (IOException e) {
			throw new DataProcessException("进行数据解压缩时出现错误",  e);
		}
	}
	
	/**
	 * Copies the first length bytes and fills the rest with zeros, so a shorter length truncates
	 * and a longer one pads. A null source gives all zeros.
	 */
	private byte[] arrayscopyOf(byte[] originBytes, int length) {
		byte[] result = new byte[length];
		for(int i=0;i< length ;i++){
			if(originBytes!=null){
				if(originBytes.length>i){
					result[i] = originBytes[i];	
					continue;
				}
			}
			result[i] = 0x00;
		}
		return result;
	}

}
