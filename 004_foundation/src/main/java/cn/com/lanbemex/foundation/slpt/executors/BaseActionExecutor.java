/*
 * Common base for the request-handling executors. execute hands the value object to the subclass's
 * executeEtaxAction only when it is a BaseSlptVO, and returns null otherwise. Subclasses then use
 * the helpers here to read the first entry of a directory, fetch the business adapter stored on
 * the value object, and build per-request working directories. Each path builder joins a
 * configured root, today's date, the sender, the action code and a time-plus-random suffix, and
 * throws if the result resolves outside the root. The last value object passed in is also kept in
 * a field shared by all calls on the same instance.
 */
package cn.com.lanbemex.foundation.slpt.executors;

import cn.com.lanbemex.foundation.action.AbstractActionExecutor;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.action.ExecutorResult;
import cn.com.lanbemex.foundation.slpt.BaseSlptVO;
import cn.com.lanbemex.foundation.slpt.IBusinessAdapter;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseActionExecutor extends AbstractActionExecutor {

	protected Log log = LogFactory.getLog(getClass());

    private BaseSlptVO privateVO = null;

	/**
	 * 重载execute并转成BaseSlptVO对象，供子类使用。
	 * @param vo BaseVO
	 * @param obj Object
	 * @return ExecutorResult
	 */
    public ExecutorResult execute(BaseVO vo, Object obj)
    {
        // Any other value object type gets null rather than a failed ExecutorResult, so callers
        // must handle a null result.
        if (vo instanceof BaseSlptVO)
        {
            privateVO = (BaseSlptVO) vo;
            return executeEtaxAction(privateVO, obj);
        }
        else
            return null;
    }

    /**
     * 基类产生的对象用此方法进行区分执行。
     * @param vo BaseSlptVO
     * @param obj Object
     * @return ExecutorResult
     */
   public abstract ExecutorResult executeEtaxAction(BaseSlptVO vo, Object obj);

   /**
	 * 取指定路径下的第一个文件名称。
	 * @param path String
	 * @return String
	 */
	public String getFirstFileName(String path)
	{
		File f = new File(path);
		// path must name an existing directory; File.list gives no defined order, so the first
		// entry is whichever the file system lists first and may be a subdirectory.
		String ls[] = f.list();

		if (ls.length == 0)
		{
			return "";
		} else
		{
			return ls[0];
		}
	}

	/**
	 * 取指定路径下的第一个个文件内容，以byte[]返回。
	 * @param path String
	 * @return byte[]
	 */
	public byte[] readFirstFileToBytes(String path)
	{
		//获取目录
		File f = new File(path);
		// Same listing as getFirstFileName, but an empty directory yields null here where that
		// method yields an empty string.
		String ls[] = f.list();
		//如果没有
		if (ls.length == 0)
			return null;
		//取第一个文件名
		String fileName = new StringBuffer().append(f.getAbsolutePath()).append("/").append(ls[0]).toString();
		//读取内容并返回
		return FileUtil.readFileToBytes(fileName);
	}

	/**
	 * 取指定路径下的第一个文件内容。
	 * @param path String
	 * @return String
	 */
	public String readFirstFileToString(String path)
	{
		//获取目录
		File f = new File(path);
		String ls[] = f.list();
		//如果没有
		if (ls.length == 0)
			return "";
		//组装第一个文件名称
		String fileName = new StringBuffer().append(f.getAbsolutePath()).append("/").append(ls[0]).toString();
		//读取内容并返回
		return FileUtil.readFile(fileName);
	}
	
	/**
	 * 取相应的业务实现类。
	 * @param vo BaseSlptVO
	 * @return IBusinessAdapter
	 */
	public IBusinessAdapter getBusinessAdapter(BaseSlptVO vo) {
		// Returns whatever was stored on the value object under this key; the cast throws
		// ClassCastException if an object of another type was stored there.
		return (IBusinessAdapter)vo.getObject("_BusinessAdapterObject");
	}
	
	/**
	 * 生成原始数据缓放路径。 请求文件地址：REQUEST_FILE_PATH/yyyyMMdd/NSRSBH/ACTION_CODE/TIME_RANDOM/
	 * @param vo BaseSlptVO
	 * @return String
	 */
	public String getRequestDataPath(BaseSlptVO vo)
	{
		//获取基本信息
		String nsrsbh = vo.getRequestParameter("sender");
		String action_code = vo.getRequestParameter("action_code");
		// The date is read on each call, so request and response paths built around midnight can
		// fall under different date directories.
		String kjnyr = SysUtil.getSysDateYYYYMMDD();

		//全局路径
		String globalRequestPath = FileUtil.formatFilePath(AppEnv.getParameter("RequestFilePath"));
		//当前日期、纳税人识别号、服务接口代码的目录
		String requestDataPath = new StringBuffer().append(globalRequestPath)
			.append(kjnyr).append("/")
			.append(nsrsbh).append("/")
			.append(action_code).append("/")
			.toString();

		//生成路径
		requestDataPath = FileUtil.formatFilePath(new StringBuffer().append(requestDataPath)
			.append(SysUtil.getSysDate("HHmmssSSS")).append("_")
			.append(SysUtil.getRandomStr(4)).append("/").toString());
		// sender and action_code come from the request; if a value such as ../../x survives
		// formatFilePath, the path resolves beside the root rather than under it, and this check
		// throws instead of returning it.
		if (!isInsideDir(globalRequestPath, requestDataPath))
		{
			throw new IllegalArgumentException("请求路径不在请求文件目录内!");
		}
		return requestDataPath;
	}

	/**
	 * 判断路径是否位于指定目录之内。
	 * @param base String
	 * @param path String
	 * @return boolean
	 */
	private static boolean isInsideDir(String base, String path)
	{
		try
		{
			// A null base becomes the empty path, which canonicalizes to the current working
			// directory.
			String b = new File(base == null ? "" : base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			// Appending a separator stops a sibling such as /data/req2 from matching the root
			// /data/req by prefix.
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			// The root itself counts as inside here, unlike the stricter copy in
			// ParseRequestExecutor.
			return p.equals(b) || p.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be canonicalized is treated as outside, so both callers throw.
			return false;
		}
	}

	/**
	 * 生成反馈文件缓放路径。 反馈文件地址：RESPONSE_FILE_PATH/yyyyMMdd/NSRSBH/ACTION_CODE/TIME_RANDOM/
	 * @param vo BaseSlptVO
	 * @return String
	 */
	public String getResponseDataPath(BaseSlptVO vo)
	{
		//获取基本信息
		String nsrsbh = vo.getRequestParameter("sender");
		String action_code = vo.getRequestParameter("action_code");
		String kjnyr = SysUtil.getSysDateYYYYMMDD();

		//全局反馈信息
		String globalResponsePath = FileUtil.formatFilePath(AppEnv.getParameter("ResponseFilePath"));
		//当前日期、纳税人识别号、服务接口代码的目录
		String responsePath = new StringBuffer().append(globalResponsePath)
			.append(kjnyr).append("/")
			.append(nsrsbh).append("/")
			.append(action_code).append("/").toString();
		//生成目录
		responsePath = FileUtil.formatFilePath(new StringBuffer().append(responsePath)
			.append(SysUtil.getSysDate("HHmmssSSS")).append("_")
			.append(SysUtil.getRandomStr(4)).append("/").toString());
		// Same containment rule against the ResponseFilePath root; the suffix is drawn separately,
		// so the request and response directories of one request need not share a name.
		if (!isInsideDir(globalResponsePath, responsePath))
		{
			throw new IllegalArgumentException("反馈路径不在反馈文件目录内!");
		}
		return responsePath;
	}

}
