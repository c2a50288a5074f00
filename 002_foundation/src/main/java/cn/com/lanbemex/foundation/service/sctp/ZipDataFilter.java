/*
 * Gzips every outgoing payload and ungzips every incoming one through ZipUtil, with no size
 * threshold or trailer. When isLoging is set it logs the lengths before and after, and it wraps
 * IOException in DataProcessException.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;
import cn.com.lanbemex.foundation.util.ZipUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 采用gzip算法，进行通讯数据的压缩与解压
 * 
 */
public class ZipDataFilter implements IDataFilter {

	
	public int dataFileInMessHeadIndex() {
		return 1;
	}

	/**
	 * Reports 1, where Zip2DataFilter reports 2.
	 */
	public int dataFilterInAttrValue() {
		return 1;
	}
	
	/**
	 * Does nothing; the filter keeps no per-message state.
	 */
	public void setMessageHead(byte[] messhead) {
	}

	public byte[] processRevData(byte[] revData, String commandType,boolean isLoging) throws DataProcessException {
        try {
            // The whole input goes to unGZip with no check, unlike Zip2DataFilter, which first
            // looks for its trailer.
            byte[] result = ZipUtil.unGZip(revData);
            if (isLoging) {
                // A null array is logged as length 0.
                int beforeLen = revData==null?0:revData.length;
                int afterLen = result==null?0:result.length;
            
                LogMgr.debug(ZipDataFilter.class, "SCTP命令[" + commandType + "]，gzip解压，原数据的长度为："+beforeLen+";解压后的数据长度为："+afterLen);
            }
            return result;
        } catch (IOException e) {
            throw new DataProcessException("进行数据解压缩时出现错误",  e);
        }
	}
	
	public byte[] processSendData(byte[] sendData, String commandType,boolean isLoging) throws DataProcessException {
        try {
            // Every payload is compressed whatever its size.
            byte[] result = ZipUtil.gZip(sendData);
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
	
	private  void writeResultFile(String fileName,boolean isSend, byte[] datas)
	      {
	          File f = new File(fileName);
	          while(isSend && f.exists())
	          {
	              fileName+="_1";
	              f = new File(fileName);
	          }
	          try
	          {
	              FileWriter fw = new FileWriter(fileName,!isSend);
	              for(int i=0;i<datas.length;i++){
	                  int re = IntConverter.toInteger(new byte[]{datas[i]});
	                  fw.write(new Integer(re).toString());
	                  fw.write(" ");
	              }
	              fw.close();
	          }
	          catch(IOException e)
	          {
	              e.printStackTrace();
	          }
	      }
}
