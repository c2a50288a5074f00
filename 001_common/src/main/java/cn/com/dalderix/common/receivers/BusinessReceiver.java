/*
 * Handles one business request held in a HashMap and returns the reply in a HashMap with the same
 * keys. When is_crypt is set, the payload is decrypted through the CA client. When is_compress is
 * set, it is unzipped into a per-sender request directory. dispatch then fills a per-sender
 * response directory, which is zipped, encrypted and returned. A sender holding path characters,
 * or a failed decrypt, unzip, zip or encrypt, makes handle return null.
 */
package cn.com.dalderix.common.receivers;

import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 业务接收类.
 * <p>
 * 描述：处理业务请求事务,包括数据解密、解压、业务处理、数据压缩、加密等.
 * </p>
 */
public class BusinessReceiver {
	public BusinessReceiver() {
	}
	/**
	 * 请求事务统一入口
	 * @param request HashMap
	 * @return HashMap
	 */
	public HashMap handle(HashMap request) {
		//读取请求数据
		String sender = (String) request.get("sender");
		System.out.println("收到用户["+sender+"]的请求,正在进行处理...");
		String type_code = (String) request.get("type_code");
		// is_crypt and is_compress must be present Boolean values, since a missing key makes the
		// unboxing throw NullPointerException.
		boolean is_crypt = ((Boolean) request.get("is_crypt")).booleanValue();
		boolean is_compress = ((Boolean) request.get("is_compress")).booleanValue();
		String reserve = (String) request.get("reserve");
		String create_date = (String) request.get("create_date");
		byte[] data = (byte[]) request.get("data");

		//用户标识会拼接到临时目录中,拒绝含路径字符的值
		if(sender!=null && (sender.indexOf("..")>=0 || sender.indexOf('/')>=0
				|| sender.indexOf('\\')>=0 || sender.indexOf(':')>=0)){
			System.out.println("非法的用户标识!");
			return null;
		}

		//定义处理临时目录(根目录取自应用参数BusinessTempPath,默认c:/temp)
		String tempPath = AppEnv.getParameter("BusinessTempPath");
		if(tempPath == null) tempPath = "c:/temp";
		String globalRequestPath = tempPath + "/request/";
		String globalResponsePath = tempPath + "/response/";
		// For example, with the default root c:/temp and sender u1, request data goes under
		// c:/temp/request/u1 and its zip to c:/temp/request/u1_request.zip, while the response
		// paths mirror this under /response/.
		String requestDataPath = FileUtil.formatFilePath(globalRequestPath + sender);
		String responseDataPath = FileUtil.formatFilePath(globalResponsePath + sender);
		String requestZipFile = globalRequestPath+sender+"_request.zip";
		String responseZipFile = globalResponsePath+sender+"_response.zip";
		//加载CA客户端操作员实例(CA服务器地址取自应用参数CaServerIP/CaServerPort)
		String caIp = AppEnv.getParameter("CaServerIP");
		// CaServerPort is read only when CaServerIP is set, and Integer.parseInt throws
		// NumberFormatException if the port is absent or not numeric.
		JdlsCAInvoker caInvoker = caIp == null ? JdlsCAInvoker.getInstance("192.168.2.119",1024) : JdlsCAInvoker.getInstance(caIp,Integer.parseInt(AppEnv.getParameter("CaServerPort")));
		//解密数据
		if(is_crypt){
			System.out.println("开始解密...");
			SecurityResult sr = caInvoker.decrypt(sender, "", data);
			if(!sr.isSuccess()){
				System.out.println("数据解密失败["+sr.getResultMsg()+"]!");

				return null;
			}
			System.out.println("解密成功!");
			data = sr.getOutData();
		}
		//解压数据
		if(is_compress){
			// Unzipping works from a file, so the decrypted bytes are written out first and the
			// zip is deleted once extracted.
			FileUtil.writeBytesToFile(requestZipFile,data);
			System.out.println("正在解压缩...");
			if(!FileUtil.unzipFile(requestZipFile,requestDataPath)){
				System.out.println("解压缩失败!");
				return null;
			}
			System.out.println("解压缩成功!");
			FileUtil.deleteFile(requestZipFile);
		}
		//数据业务处理
		//接受的data数据会解压压缩到requestDataPath目录
		//直接处理数据，并把处理后的结果数据放到responseDataPath目录
		System.out.println("开始处理请求数据...");
		// dispatch copies the request directory into the response directory, which the zip step
		// below then packs.
		dispatch(type_code,requestDataPath,responseDataPath);
		System.out.println("请求数据处理完成!");
		// The reply is always zipped and encrypted, whatever flags the request carried, so both
		// flags are reported as true.
		is_compress = true;
		is_crypt = true;
		//压缩数据
		if(is_compress){
			System.out.println("正在压缩数据...");
			if(!FileUtil.zipFile(responseZipFile,responseDataPath)){
				System.out.println("压缩失败!");
				return null;
			}
			System.out.println("压缩成功!");
			data = FileUtil.readFileToBytes(responseZipFile);
			FileUtil.deleteFile(responseZipFile);
		}
		//加密数据
		if(is_crypt){
			System.out.println("开始加密...");
			SecurityResult sr = caInvoker.encrypt(sender, sender, data);
			if(!sr.isSuccess()){
				System.out.println("数据加密失败["+sr.getResultMsg()+"]!");
				return null;
			}
			System.out.println("加密成功!");
			data = sr.getOutData();
		}
		//返回处理后的数据
		HashMap result = new HashMap();
		result.put("sender",sender);
		// type_code and reserve are set to 0000 in every reply rather than taken from the request.
		result.put("type_code","0000");
		result.put("is_crypt",new Boolean(is_crypt));
		result.put("is_compress",new Boolean(is_compress));
		result.put("reserve","0000");
		result.put("create_date",SysUtil.getSysDateYYYYMMDD());
		result.put("data",data);
		//清理临时目录
		FileUtil.deleteFile(requestDataPath);
		FileUtil.deleteFile(responseDataPath);
		return result;
	}
	/**
	 * 请求业务转发处理
	 * @param type_code String
	 * @param requestDataPath String 存放请求数据的路径
	 * @param responseDataPath String 存放反馈数据的目录
	 */
	private void dispatch(String type_code,String requestDataPath,String responseDataPath){
		//当前将请求数据原样复制为反馈数据
		FileUtil.copyFile(requestDataPath,responseDataPath);

	}
}
