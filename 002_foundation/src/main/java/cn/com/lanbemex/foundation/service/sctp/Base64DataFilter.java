/*
 * An IDataFilter that Base64-decodes data received for an SCTP command and Base64-encodes data
 * before it is sent, leaving the byte work to the Base64 utility.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;
import cn.com.lanbemex.foundation.util.Base64;

public class Base64DataFilter implements IDataFilter
{

	@Override
	public byte[] processRevData(byte[] revData, String commandType,boolean isLoging)	throws DataProcessException
	{
		byte[] result=Base64.decode(revData);
		if(isLoging)
		{
			// Lengths are computed only when logging is on, and a null input or null result is
			// logged as 0 rather than failing.
			int beforeLen=revData==null?0:revData.length;
			int afterLen=result==null?0:result.length;
			LogMgr.debug(Base64DataFilter.class, "SCTP命令["+commandType+"]，进行Base64解码，原数据的长度为："+beforeLen+";解码后的数据长度为："+afterLen);
		}				
		return result;
	}

	@Override
	public byte[] processSendData(byte[] sendData, String commandType,boolean isLoging)	throws DataProcessException
	{
		byte[] result=Base64.encode(sendData);
		if(isLoging)
		{
			int beforeLen=sendData==null?0:sendData.length;
			int afterLen=result==null?0:result.length;
			LogMgr.debug(Base64DataFilter.class, "SCTP命令["+commandType+"]，进行Base64编码，原数据的长度为："+beforeLen+";编码后的数据长度为："+afterLen);
		}		
		return result;
	}

	@Override
	public void setMessageHead(byte[] messhead)
	{


	}

	@Override
	public int dataFileInMessHeadIndex()
	{
		return 2;
	}

	@Override
	public int dataFilterInAttrValue()
	{
		return 1;
	}

}
