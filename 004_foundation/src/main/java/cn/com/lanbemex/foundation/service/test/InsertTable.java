/*
 * Reads one string, then inserts ten rows into table lhy through a pooled JDBC connection. Ids run
 * 0 to 9, and the string fills both other columns. The client gets "TASK EXECUTE OK!" and true, or
 * "Exception!" and false after cleanup.
 */
package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class InsertTable implements IServe{
 public InsertTable() {
 }


 

 /**
  * serve
  *
  * @param conn ConnectSession
  * @return boolean
  */
 public boolean serve(ConnectSession conn) throws IOException {
   Connection dbconn = null;
   PreparedStatement pstm = null;
   PoolManager pm = null;
   try {
    String content =conn.recvString();
    System.out.println("Received client InserTable request from " + conn.getRemoteHostInfo());
    pm = PoolManager.getPoolManagerInstance();
    dbconn = pm.getConnection();
    pstm = dbconn.prepareStatement("insert into lhy values(?,?,?)");
    // Parameters 2 and 3 stay bound across executions; only parameter 1 changes inside the loop.
    pstm.setString(2, content);
    pstm.setString(3, content);
    int col = 0;
    for (int i = 0; i < 10; i++) {
     pstm.setInt(1, i);
     pstm.execute();
    }
    pstm.close();
    pstm = null;
    // Nulling the references after a normal return keeps the catch block from closing or returning
    // them a second time.
    pm.returnConnection("global_connection_pool", dbconn);
    dbconn = null;
    System.out.println("TASK EXECUTE OK! from "+conn.getRemoteHostInfo());
    conn.sendString("TASK EXECUTE OK!");
    return true;
   }
   catch (Exception ex) {
    ex.printStackTrace();
    if (pstm != null) {
     try {
      pstm.close();
     }
     catch (Exception e) {
     }
    }
    // dbconn is assigned only after pm, so pm is set whenever this branch runs.
    if (dbconn != null) {
     try {
      pm.returnConnection("global_connection_pool", dbconn);
     }
     catch (Exception e) {
      e.printStackTrace();
     }
    }
    conn.sendString("Exception!");
   }
   return false;
 }

 public void reset(){
 }
}
