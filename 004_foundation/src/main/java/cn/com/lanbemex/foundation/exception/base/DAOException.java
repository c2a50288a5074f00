package cn.com.lanbemex.foundation.exception.base;

/**
 * <b>说明1--统一的DAO异常处理</b>
 * <p>
 * 
 * @注意事项:在ＤＡＯ处理中抛出的异常应当一致改为DAOExcetion并向上一层继续throw
 * <pre>
 * 　category固定为"DAO"
 * (1)Error code:exception的错误编码主要用于参照用(统一维护)
 * (2)Description:异常的具体信息
 * 用法：
 *    try{
 *    }catch(Exception e){
 *        throw new DAOException(getClass().getName(),DAOException.CONST_ERROR_CODE_DB_CONNECT,"dao处理时发生了错误！",e);
 *    }
 * </pre>
 */
public class DAOException extends ApplicationException {

    // 数据库连接错误信息代码
    public static final String CONST_ERROR_CODE_DB_CONNECT = "0001";

    // 数据库SQL语句执行错误信息编码
    public static final String CONST_ERROR_CODE_DB_SQL = "0002";

    // 数据库事务处理错误信息的编码
    public static final String CONST_ERROR_CODE_DB_TRANSACTION = "0003";

    /**
     * 使用指定的源,错误编码,描述信息和异常，构造一个category为"DAO"的DaoException新实例
     * 
     * @param source exception源
     * @param errorCode 错误编码
     * @param description 描述信息
     * @param e 指定的exception
     */
    public DAOException(String source, String errorCode, String description,
            Exception e) {
        // Category is set to "DAO" here, but setCategory can still change it. Source is normally
        // the throwing class name, and errorCode is normally one of the CONST_ERROR_CODE_* values
        // above.
        super("DAO", source, errorCode, description,
                e);
    }

    /**
     * 使用指定的源,错误编码,描述信息，构造一个category为"DAO"的DaoException新实例
     * 
     * @param source exception源文件
     * @param errorCode 错误编码
     * @param description 描述信息
     */
    public DAOException(String source, String errorCode, String description) {
        // Without a wrapped exception, writeToLog passes null along with the "DAO" category.
        super("DAO", source, errorCode, description);
    }
}
