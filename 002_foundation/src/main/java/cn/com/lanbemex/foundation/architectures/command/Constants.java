/*
 * Holds the shared names and codes used by message and command handling. These are the header
 * field keys of a message head, the body data key, the names of request and response queues for
 * the outside, middle and inside zones, and result codes. Per their comments, the 7000 codes mark
 * success, 8001 a failed handling run, and the 9000 codes decrypt, decompress, already-in-progress
 * and unknown errors. There is no logic here. The values are compile-time constants, so classes
 * that use them inline the values, and changing one requires recompiling those classes.
 */
package cn.com.lanbemex.foundation.architectures.command;

/**
 * 定义及常量。 主要用于对报文及命令中涉及到的相关变量或常量进行统一定义。
 *
 */
public class Constants {

	/** 报文头字符最大长度 */
	public static final int MAX_HEAD_LENGTH = 64;

	/** 报文头: 发送方 */
	public static final String HEAD_SENDER = "sender";
	/** 输入报文头：请求动作代码 */
	public static final String HEAD_ACTION_CODE = "action_code";
	/** 报文头: 是否有BODY部分 */
	public static final String HEAD_HAS_BODY = "has_body";
	/** 报文头: 加密 */
	public static final String HEAD_IS_CRYPT = "is_crypt";
	/** 报文头: 压缩 */
	public static final String HEAD_IS_COMPRESS = "is_compress";
	/** 报文头: 预留 */
	public static final String HEAD_RESERVE = "reserve";
	/** 报文头：报文创建时间 */
	public static final String HEAD_CREATE_DATE = "create_date";

	/** BODY: 业务数据 */
	public static final String BODY_DATA = "data";

	/**
	 * These four have no doc comment. REQUEST_DISPATCHER_KEY is a key name, the next two hold the
	 * plain values servlet and jms, and CONST_UNIQUE_HANDLE_ID holds the key uniqueHandleID.
	 */
	public static final String REQUEST_DISPATCHER_KEY              = "requestDispatcher";
	public static final String SERVLET_REQUEST_DISPATCHER          = "servlet";
	public static final String JMS_REQUEST_DISPATCHER              = "jms";
	public static final String CONST_UNIQUE_HANDLE_ID              = "uniqueHandleID";

	/** 请求区管道: 外联区请求 */
	public static final String REQUEST_OUTSIDE_QUEUE = "RequestOutsideQueue";

	/** 请求区管道: 中间区请求 */
	public static final String REQUEST_MIDDLE_QUEUE = "RequestMiddleQueue";

	/** 请求区管道: 内联区请求 */
	public static final String REQUEST_INSIDE_QUEUE = "RequestInsideQueue";

	/** 处理区管道: 外联区返回 */
	public static final String RESPONSE_OUTSIDE_QUEUE = "ResponseOutsideQueue";

	/** 处理区管道: 中间区返回 */
	public static final String RESPONSE_MIDDLE_QUEUE = "ResponseMiddleQueue";

	/** 处理区管道: 内联区返回 */
	public static final String RESPONSE_INSIDE_QUEUE = "ResponseInsideQueue";

	/** 业务处理完成代码 */
	public static final String CONST_HANDLE_SUCCESS = "7000";
	/** 外联区报文处理成功 */
	public static final String CONST_RECV_SUCCESS = "7001";

	/** 业务处理MDB执行失败时的返回代码 */
	public static final String CONST_HANDLE_FAIL = "8001";

	/** 报文解密失败 */
	public static final String CONST_DECRYPT_FAIL = "9001";
	/** 报文解压失败 */
	public static final String CONST_DECOMPRESS_FAIL = "9002";
	/** 报文已存在，正在处理中 */
	public static final String CONST_IS_HANDLING = "9998";
	/** 未知错误 */
	public static final String CONST_UNKNOWN_ERROR = "9999";

	/**
	 * 业务处理适配器在ClientCommand的输出参数 outputData中的KEY，
	 * 注意：此标志位业务标识，真正用户不要设置同样的key值，否则一旦出错，将导致对报文管理带来一定的不确定性
	 * */
	public static final String CONST_BUSINESS_ADAPTER_KEY          = "_BusinessAdapterObject";

}
