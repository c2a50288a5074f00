/*
 * Specialises ApplicationException with the category fixed to DAO, and defines four-digit error
 * codes for connection, SQL and transaction failures, with or without a wrapped exception.
 */
package cn.com.lanbemex.foundation.exception.base;

/**
 * DAO应用程序异常类
 */
public class DAOException extends ApplicationException {

    private static final long serialVersionUID = 4905385326005460246L;

    public static final String CONST_ERROR_CODE_DB_CONNECT = "0001";

    public static final String CONST_ERROR_CODE_DB_SQL = "0002";

    public static final String CONST_ERROR_CODE_DB_TRANSACTION = "0003";

    public DAOException(String source, String errorCode, String description, Exception exception) {
        super("DAO", source, errorCode, description, exception);
    }

    public DAOException(String source, String errorCode, String description) {
        super("DAO", source, errorCode, description);
    }

}
