/*
 * Reads, appends to, replaces and inserts Oracle BLOB and CLOB column values through plain JDBC
 * statements on a connection the caller supplies. Each public method turns auto-commit off, runs
 * the caller's query (usually a SELECT ... FOR UPDATE, so the LOB locator can be written), handles
 * every returned row through the oracle.sql locator's own streams, then in most cases commits and
 * turns auto-commit back on. On any exception the method logs the SQL, rolls back and returns
 * false or null rather than rethrowing. The BLOB write paths share readWriteData, which copies
 * bytes in chunks of at most SZ.
 */
package cn.com.lanbemex.foundation.dao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  简要描述：<br>
 * oracle的BLOB和CLOB的辅助工具<br>
 * 功能描述： <br>
 *
 *
 */
public class OracleBlobClobUtil {
    /**
     * Logger created per instance by the constructor and used for all failure and warning
     * messages.
     */
    protected Log log;
	/**
	 * Buffer size in bytes for readWriteData; each read asks for at most this many bytes.
	 */
	protected final static int SZ = 2048;

	/**
	 * 取标准化的日志对象            
	 */
    public OracleBlobClobUtil() {
        // The category is fixed to this class literal, so subclasses log under the same name.
        log = LogFactory.getLog(OracleBlobClobUtil.class);
    }

    /**
     * 追加操作                             
     * @param sql1 形如 "select BLOB from TBlob where id=1 for update" 
     * @throws java.sql.SQLException 其他数据库异常处理
     * @param is 输入的尾随流 
     * @param conn 数据库连接 
     * @return 追加是否成功返回true 
     */
    public boolean appendBlob(String sql1, InputStream is, Connection conn)
    throws SQLException {
        // A null stream is rejected before any database work, so no statement is created and
        // auto-commit is left untouched.
        if (is == null) {
            log.warn("\u8f93\u5165\u6d41\u4e3anull");
            return false;
        }

        // isClosed sits outside the try, so an SQLException it throws reaches the caller instead
        // of being logged.
        if (conn == null || conn.isClosed()) {
            log.error("\u65e0\u6548\u7684\u6570\u636e\u8fde\u7ed3");
            return false;
        }

        Statement st = null;
        boolean result = false;

        try {
            st = conn.createStatement();
            // With auto-commit off, the FOR UPDATE row lock and the locator writes stay in one
            // transaction until commit or rollback.
            conn.setAutoCommit(false);

            // read Blob
            ResultSet rset = st.executeQuery(sql1);

            BLOB blob = null;

            // Every returned row is handled; the LOB must be column 1 and an oracle.sql.BLOB, or
            // the cast throws and the catch below rolls back.
            while (rset.next()) {
                blob = (BLOB)rset.getBlob(1);
                
                // The reader and the writer use the same locator. The first copy writes the
                // existing bytes back from the start, and the caller's stream then continues after
                // them, so the value ends up as the old content followed by the new bytes.
                BufferedInputStream in = new BufferedInputStream(blob
                        .getBinaryStream()); // 读取数据
                BufferedOutputStream out = new BufferedOutputStream(blob
                        .getBinaryOutputStream()); // 写数据目的地

                // readWriteData returns true whenever it returns, so the second copy runs unless
                // the first one throws.
                if (readWriteData(in, out)) {
                    readWriteData(is, out);
                }

                in.close();
                out.close();
            }

            if (result) {
                conn.commit();
            }

            conn.setAutoCommit(true);
            st.close();
            result = true;
        } catch (Exception ex) {
            // On failure the statement is not closed and auto-commit stays off, so the caller's
            // connection is left in manual-commit mode.
            log.error(new StringBuffer("\u8ffd\u52a0blob\u51fa\u9519,sql1:").append(sql1).toString(),
                      ex);
            conn.rollback();

            return false;
        }

        return result;
    }

    /**
     * 追加操作                                 
     * @param sql1 形如 "select CLOB from TClob where id=1 for update" 
     * @throws java.sql.SQLException 其他数据库异常处理
     * @param sb 输入的尾随串 
     * @param conn 数据库连接 
     * @return 追加是否成功返回true 
     */
    public boolean appendClob(String sql1, StringBuffer sb, Connection conn)
    throws SQLException {
        // sb is not checked; a null sb throws at sb.toString(), which is caught, rolled back and
        // reported as false.
        if (conn == null || conn.isClosed()) {
            log.error("\u65e0\u6548\u7684\u6570\u636e\u8fde\u7ed3");
            return false;
        }

        Statement st = null;
        boolean result = false;

        try {
            st = conn.createStatement();
            conn.setAutoCommit(false);

            // read CLOB
            ResultSet rset = st.executeQuery(sql1);

            CLOB clob = null;

            while (rset.next()) {
                clob = (CLOB)rset.getClob(1);

                // Same read-then-write pattern as appendBlob, done with characters on one CLOB
                // locator.
                BufferedReader fr = new BufferedReader(clob.getCharacterStream());
                BufferedWriter fw = new BufferedWriter(clob
                                                       .getCharacterOutputStream());

                int cInset;

                // Existing characters go back one at a time through a writer that starts at the
                // beginning, leaving it at the end of the old text; for example "abc" with sb "de"
                // becomes "abcde".
                while ((cInset = fr.read()) != -1) {
                    fw.write(cInset);
                }

                // The reader is closed before the new text is written through the still-open
                // writer.
                fr.close();
                fw.write(sb.toString());
                fw.close();
            }

            // Commits and reports success even when the query matched no row, in which case
            // nothing changed.
            conn.commit();
            conn.setAutoCommit(true);
            st.close();
            result = true;
        } catch (Exception ex) {
            log.error(new StringBuffer("\u8ffd\u52a0clob\u51fa\u9519,sql1:").append(sql1).toString(),
                      ex);
            conn.rollback();

            return false;
        }

        return result;
    }

    /**
     * 读取blob内容(二进制)                
     * @param sql1 形如 "select BLOB from TBlob where id=1" 
     * @throws java.sql.SQLException 其他数据库异常处理
     * @param conn 数据库连接 
     * @return blob内容 
     */
    public byte[] readBlob(String sql1, Connection conn)
    throws SQLException {
        if (conn == null || conn.isClosed()) {
            log.error("\u65e0\u6548\u7684\u6570\u636e\u8fde\u7ed3");
            return null;
        }

        Statement st = null;
        byte[] result = null;

        try {
            st = conn.createStatement();
            // Even a pure read runs in a manual transaction and ends with commit.
            conn.setAutoCommit(false);

            // read Blob
            ResultSet rset = st.executeQuery(sql1);

            BLOB blob = null;

            // With several rows only the last row's bytes are returned; with none the result stays
            // null.
            while (rset.next()) {
                blob = (BLOB)rset.getBlob(1);

                InputStream is = blob.getBinaryStream(); // 读取数据

                // The length is narrowed to int, so only sizes up to Integer.MAX_VALUE give an
                // array of matching size.
                result = new byte[(int)blob.length()];
                int off = 0;
                int n;
                // read may return fewer bytes than asked, so off moves forward by n each pass; a
                // 5000-byte blob read as 2048, 2048 and 904 gives off 2048, 4096, 5000 and stops.
                while (off < result.length
                       && (n = is.read(result, off, result.length - off)) > -1) {
                    off += n;
                }
                is.close();
            }

            conn.commit();
            conn.setAutoCommit(true);
            st.close();
        } catch (Exception ex) {
            log.error("\u8bfb\u53d6blob\u5185\u5bb9", ex);
            conn.rollback();

            return null;
        }

        return result;
    }

    /**
     * 读取Clob内容                
     * @throws java.sql.SQLException 其他数据库异常处理
     * @param conn  数据库连接 
     * @param sql1 形如 "select CLOB from TClob where id=1" 
     * @return Clob内容 
     */
    public StringBuffer readClob(String sql1, Connection conn)
    throws SQLException {
        // There is no connection check here. No matching rows gives an empty buffer, while an
        // exception gives null.
        StringBuffer result = new StringBuffer();

        try {
            Statement st = conn.createStatement();
            conn.setAutoCommit(false);

            // read CLOB
            ResultSet rset = st.executeQuery(sql1);

            CLOB clob = null;

            while (rset.next()) {
                clob = (CLOB)rset.getClob(1);

                BufferedReader br = new BufferedReader(clob
                						   .getCharacterStream());

                // readLine drops line terminators and "\n" is appended to each line, so "a\r\nb"
                // becomes "a\nb\n"; the text of several rows is concatenated.
                for (String str = br.readLine(); str != null;
                     str = br.readLine()) {
                    result.append(new StringBuffer(String.valueOf(str))
                                  .append("\n").toString());
                }
            }

            conn.commit();
            conn.setAutoCommit(true);
            st.close();
        } catch (Exception ex) {
            log.error("\u8bfb\u53d6Clob\u5185\u5bb9", ex);
            conn.rollback();

            return null;
        }

        return result;
    }

    /**
     * 虚拟读写操作(用于blob)                                    
     * @param is 数输入据流 
     * @param out 输出数据流 
     * @return 读写是否成功         
     * @throws IOException IO出异常
     */
    public boolean readWriteData(InputStream is, OutputStream out)
    throws IOException {
        // Bytes are copied through this SZ-sized buffer.
        byte[] sbuf = new byte[SZ];
        int toReadBytes = 0;
        // The total to copy is fixed once from available(), so only the bytes reported as readable
        // without blocking are copied; a stream reporting 0 copies nothing and still returns true.
        // For available() of 5000, the requests are 2048, 2048 and 904 bytes.
        int readBytes = is.available();
        int result = 0;

        while (toReadBytes < readBytes) {
            if ((result = is.read(sbuf, 0,
            					  ((readBytes - toReadBytes) > SZ)
            					   ? SZ
            					   : (readBytes - toReadBytes)) 
            	) > -1) {
                toReadBytes += result;
                out.write(sbuf, 0, result);
            }
        }
        // The input is closed here, including a stream passed in by a caller. The output is
        // neither flushed nor closed, which is left to the caller.
        is.close();

        // Failures show up only as an IOException, never as a false return.
        return true;
    }

    /**
     *  替换blob数据
     *  将输入流中的数据转换成二进制数组，写入blob字段中，内部封装有关于blob字段的操作，对于类似操作在主程序中使用可以只传入标准二进制流对象即可，其余相关操作由该函数来完成，提高系统的可维护性
     *  @param sql 最佳的形式是select instructionInfo from Table_XXX where id=X for update; 实际也可以是其他查询语句，比如select blob for update等等
     *  @param blobsrc 需要被替换成为Blob字段内容的一个有效输入流对象
     *  @param conn 数据库连接
     *  @throws SQLException
     *  @return  更新成功 true 否则 false
     */
    public  boolean replaceBlob(String sql, InputStream blobsrc,
                                Connection conn)
    throws SQLException {
        boolean commit = false;

        if (blobsrc == null) {
            log.warn("\u8f93\u5165\u6d41\u4e3anull");
            return false;
        }

        if (conn == null || conn.isClosed()) {
            log.error("\u65e0\u6548\u7684\u6570\u636e\u8fde\u7ed3");
            return false;
        }

        Statement st = null;

        try {
            st = conn.createStatement();
            conn.setAutoCommit(false);

            // read Blob
            ResultSet rset = st.executeQuery(sql);

            BLOB blob = null;

            while (rset.next()) {
            	blob = (BLOB)rset.getBlob(1);
            	// Emptying the value first makes the new bytes replace it; without this, a shorter
            	// input would leave the old trailing bytes in place.
            	blob.truncate(0);
                BufferedOutputStream out = new BufferedOutputStream(blob
                        .getBinaryOutputStream()); // 写数据目的地
                // The boolean from readWriteData is ignored; only an exception marks failure.
                readWriteData(blobsrc, out);
                out.close();
            }

                // Commits and returns true even when the query matched no row.
                conn.commit();
                commit = true;

            conn.setAutoCommit(true);
            st.close();
        } catch (Exception ex) {
            log.error(new StringBuffer("\u66f4\u65b0Blob\u51fa\u9519,sql1:").append(sql).toString(),
                      ex);
            conn.rollback();

            return false;
        }

        return commit;
    }

 
    /**
     *  替换Clob数据
     *  将字符串内容写入clob字段中，内部封装有关于clob字段的操作，其余相关操作由该函数来完成，提高系统的可维护性
     *  @param sql 最佳的形式是select instructionInfo from Table_XXX where id=X for update; 实际也可以是其他查询语句，比如select blob for update等等
     *  @param clobsrc 需要被替换成为Clob字段内容的字符串
     *  @param conn 数据库连接
     *  @throws SQLException
     *  @return  更新成功 true 否则 false
     */
    public  boolean replaceClob(String sql, StringBuffer clobsrc,
                                Connection conn)
    throws SQLException {
        // Neither conn nor clobsrc is checked; a null clobsrc throws at toString(), and that
        // exception is caught and rolled back.
        boolean commit = false;

        try {
            Statement st = conn.createStatement();
            conn.setAutoCommit(false);

            // read CLOB
            ResultSet rset = st.executeQuery(sql);

            CLOB clob = null;

            while (rset.next()) {
                clob = (CLOB)rset.getClob(1);
                // Without truncation, writing "xy" over "abcdef" would leave "xycdef".
                clob.truncate(0);

                BufferedWriter fw = new BufferedWriter(clob
                                                       .getCharacterOutputStream());

                fw.write(clobsrc.toString());
                fw.close();
            }

            conn.commit();
            commit = true;

            conn.setAutoCommit(true);
            st.close();
        } catch (Exception ex) {
            log.error(new StringBuffer("\u66f4\u65b0clob\u51fa\u9519,sql1:").append(sql).toString(),
                      ex);
            conn.rollback();

            return false;
        }

        return commit;
    }

    /**
     *  更新blob数据
     *  该方法主要使用了Oracle中的关于Blob字段的特殊用法而设置的，功能是利用一个通用方法对BLOb字段进行插入或者更新调用
     *  @param sql1 形式是 "insert into table values (1,empty_blob())". 用于插入新数据记录的sql语句，Blob字段通过empty_blob()函数生成，作为一种特殊处理
     *  @param sql2 形如 "select BLOB from TBlob where id=1 for update". 用于查找Blob字段以便插入流信息的一个更新语句
     *  @param blobsrc 输入流对象
     *  @param conn 数据连接对象
     *  @throws SQLException
     *  @return 操作成功 true 否则 false
     */
    public  boolean updateBlob(String sql1, String sql2, InputStream blobsrc,
                               Connection conn)
    throws SQLException {
        // Unlike replaceBlob, a null stream is allowed here and only skips the write step.
        if (conn == null || conn.isClosed()) {
            log.error("\u65e0\u6548\u7684\u6570\u636e\u8fde\u7ed3");
            return false;
        }

        Statement st = null;
        boolean result = false;

        try {
            st = conn.createStatement();
            conn.setAutoCommit(false);

            // do insert
            st.executeUpdate(sql1);

            // The insert and the locator write share one transaction, so a failed write also rolls
            // back the row inserted by sql1. With no stream, only the insert is committed, keeping
            // the value that sql1 wrote.
            if (blobsrc != null) {
                // read Blob
                ResultSet rset = st.executeQuery(sql2);

                BLOB blob = null;

                // No truncate is done here, because sql2 is expected to select the fresh
                // empty_blob() locator created by sql1.
                while (rset.next()) {
                	blob = (BLOB)rset.getBlob(1);
                    BufferedOutputStream out = new BufferedOutputStream(blob
                            .getBinaryOutputStream()); // 写数据目的地

                    readWriteData(blobsrc, out);
                    out.close();
                }
            }

            conn.commit();
            result = true;
            conn.setAutoCommit(true);
            st.close();
        } catch (Exception ex) {
            log.error(new StringBuffer("\u63d2\u5165\u6216\u66f4\u65b0Blob\u51fa\u9519,sql1:").append(sql1)
                                      .append("  sql2:").append(sql2)
                                      .toString(), ex);
            conn.rollback();

            return false;
        }

        return result;
    }

    /**
     *  更新Clob数据
     *  该方法主要使用了Oracle中的关于Clob字段的特殊用法而设置的，功能是利用一个通用方法对CLob字段进行插入或者更新调用
     *  @param sql1 形式是 "insert into table values(1,empty_clob())". 用于插入新数据记录的sql语句，Clob字段通过empty_clob()函数生成，作为一种特殊处理
     *  @param sql2 形如 "select CLOB from TClob where id=1 for update". 用于查找CLob字段以便插入流信息的一个更新语句
     *  @param clobsrc StringBuffer
     *  @param conn 数据连接对象
     *  @throws SQLException 其他数据库异常处理
     *  @return 操作成功 true 否则 false
     */
    public  boolean updateClob(String sql1, String sql2, StringBuffer clobsrc,
                               Connection conn)
    throws SQLException {
        boolean result = false;

        try {
            Statement st = conn.createStatement();
            conn.setAutoCommit(false);

            // The insert runs inside the same transaction as the later write, so a failure
            // anywhere also undoes the new row.
            st.executeUpdate(sql1);

            // read CLOB
            ResultSet rset = st.executeQuery(sql2);

            CLOB clob = null;

            while (rset.next()) {
                clob = (CLOB)rset.getClob(1);

                BufferedWriter fw = new BufferedWriter(clob
                                                       .getCharacterOutputStream());

                // clobsrc must be non-null for every matched row; a null throws here, and the
                // catch rolls back both the write and the insert.
                fw.write(clobsrc.toString());
                fw.close();
            }

            // Commits and returns true even if sql2 matched no row, which leaves the inserted
            // empty CLOB unwritten.
            conn.commit();
            result = true;

            conn.setAutoCommit(true);
            st.close();
        } catch (Exception ex) {
            log.error(new StringBuffer("\u63d2\u5165\u6216\u66f4\u65b0clob\u51fa\u9519,sql1:").append(sql1)
                                      .append("  sql2:").append(sql2)
                                      .toString(), ex);
            conn.rollback();

            return false;
        }

        return result;
    }
}
