/*
 * Standalone entry points that drive parts of the framework by hand. They write a Base64 licence
 * map, run a DAO query after AppMgr initialisation, and time ExpressionParser against JEP. Others
 * evaluate a script with JavaSourceEval, zip files recursively, import users from a text file into
 * a table, and trim a trailing ORDER BY from SQL. The methods share no state and each is called on
 * its own. Several read a config path or input file from local disk before doing anything.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.compiler.ExpressionParser;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.compiler.SyntaxException;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.exception.PermissionException;
import cn.com.lanbemex.foundation.msg.ComponentMsgMgr;
import cn.com.lanbemex.foundation.msg.MsgConsts;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.nfunk.jep.JEP;

public class MyTest {
    /**
     * Serialises a one-entry map holding lastTime, Base64-encodes the bytes and writes them to a
     * fixed file. IO and null-pointer exceptions are caught with empty blocks, so nothing is
     * printed when the write does not happen.
     */
    public static void generateLicence(String[] args) {
        HashMap myInfo = new HashMap();
        myInfo.put("lastTime", "2099-12-30 00:00:00");
        try {
            FileUtil.writeBytesToFile("c://foundation_licence.txt", Base64.encode(SysUtil.objectToByte(myInfo)));
        }
        catch (IOException ex) {
        }
        catch (NullPointerException ex1) {
        }
    }


    /**
     * Builds a PermissionException from the permission-error message text and catches it at once
     * to print the stack trace and the exception's string form.
     */
    public static void main123(String[] args) {

        try {
            throw new PermissionException(ComponentMsgMgr.getInstance().getMsg(MsgConsts.PERMISSION_ERROR()));
        }catch (PermissionException ex) {
            ex.printStackTrace();
            System.out.println(ex);
        }
    }

    public static void main(String[] args) {

        // AppMgr is initialised with the config directory before DAOManager is asked for the named
        // database.
        AppMgr.initialization("D:\\02技术规划部\\项目\\示例项目\\03代码类\\01源代码\\01管理服务器端\\deploy\\EtaxAssistantApp\\WEB-INF\\config");
        // Selects from chat_session on the etaxassistantdb database; the two trailing numbers are
        // passed to DAOManager as given.
        DAOResult drs = DAOManager.getInstance().executeSelectSqlClauseByDatabase("etaxassistantdb","","select * from chat_session t",20,6);

        if (drs.isSuccess()){
          System.out.println(drs);
          System.out.println(drs.getResultValue());
        }else{
          drs.getError();
        }

        String t="c:/123.txt";
        String pp = FileUtil.readFile(t);
        // Reads SQL text from a file and prints what transToCountSql_oracledb derives from it with
        // an empty second argument.
        System.out.println(DAOManager.getInstance().transToCountSql_oracledb(pp,""));
    }
    public static void testExpressionParser(){
        // The start time is taken before the parser is built, so the printed figure covers
        // construction, 500000 parses and one more parse whose result is printed.
        long l=System.currentTimeMillis();
        ExpressionParser p=new ExpressionParser();
        try{
            for(int i=0;i<500000;i++){
                // The return value is discarded inside the loop; the loop only times repeated
                // parsing of the same expression as a NUMBER.
                p.parse("-11111-9+ 9999999+5-3.4943721944760007-18691.74-18691.74/5+\t(18691.74+\t(18691.74)*\t(18691.74)\t)","NUMBER");
            }
            String d=p.parse("-11111-9+ 9999999+5-3.4943721944760007-18691.74-18691.74/5+\t(18691.74+\t(18691.74)*\t(18691.74)\t)","NUMBER");
            System.out.println("ExpressionParser waste time:"+(System.currentTimeMillis()-l));
            System.out.println(d);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
     /**
      * Times the same kind of expression with the JEP library: standard functions and constants
      * are registered, and a variable x of 10.0 is added that the expression does not use.
      */
     public static void testJEPParser(){
        long l=System.currentTimeMillis();
        JEP myParser = new JEP();
        myParser.addStandardFunctions();
        myParser.addStandardConstants();
        myParser.addVariable("x", 10.0);
        for(int i=0;i<500000;i++){
            myParser.parseExpression("-11111-9+ 9999999+5-3.4943721944760007-18691.74-18691.74/5+\t(18691.74+\t(18691.4)*\t(18691.74)\t)");
        }
        myParser.parseExpression("-11111-9+ 9999999+5-3.4943721944760007-18691.74-18691.74/5+\t(18691.74+\t(18691.74)*\t(18691.74)\t)");
        // getValue evaluates the last parsed expression, so only the parse outside the loop
        // decides the printed result, which SysUtil.formatDoubleE formats.
        double result = myParser.getValue();
        System.out.println("jep waste time:"+(System.currentTimeMillis()-l));
        System.out.println(SysUtil.formatDoubleE(result+""));
     }
     /**
      * Dereferences a null string to show the order of output: the catch prints exception and
      * rethrows, then finally prints finally before the exception leaves the method.
      */
     public static void ssss()throws Exception{
         try{
             String sss=null;
             System.out.println(sss.length());
         }catch(Exception ex){
             System.out.println("exception");
             throw ex;
         }finally{
             System.out.println("finally");
         }
     }
     /**
      * Opens the output zip and walks the input file or directory starting from an empty base
      * name, then closes the stream.
      */
     public static void zip(String inputFileName, String outputFileName) throws Exception {
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFileName));
         zip(out, new File(inputFileName), "");
         out.close();
     }
     /**
      * A directory is written as an entry ending in a separator, then each child is recursed into
      * with that prefix. A file is written as an entry named by base, and its bytes are copied one
      * at a time. Example: for a directory holding sub/x.txt, the top entry is just the separator
      * and base stays empty. The child sub is called with base sub, writes entry sub/ and passes
      * sub/x.txt to its file.
      */
     private static void zip(ZipOutputStream out, File f, String base) throws Exception {
         if (f.isDirectory()) {
             File[] fl = f.listFiles();
             // On Windows the separator written into entry names is a backslash, elsewhere a
             // forward slash; it only affects the prefix handed to children.
             if(System.getProperty("os.name").startsWith("Windows")) {
                 out.putNextEntry(new ZipEntry(base + "\\"));
                 base = base.length() == 0 ? "" : base + "\\";
             } else {
                 out.putNextEntry(new ZipEntry(base + "/"));
                 base = base.length() == 0 ? "" : base + "/";
             }
             for (int i = 0; i < fl.length; i++) {
                 zip(out, fl[i], base + fl[i].getName());
             }
         } else {
             out.putNextEntry(new ZipEntry(base));
             FileInputStream in = new FileInputStream(f);
             int b;
             while ((b = in.read()) != -1) {
                 out.write(b);
             }
             in.close();
         }
     }
    /**
     * With no catch, the NullPointerException from the null string still propagates, but only
     * after the finally block prints.
     */
    public static void aaa(){
        try{
            String ss=null;
            System.out.println(ss.length());
        }finally{
            System.out.println("finally");
        }
    }
    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeSqlLiteral(String s){
        // Example: O'Brien becomes O''Brien; null comes back as null.
        return s==null?null:s.replace("'","''");
    }
    /**
     * Imports users from a CRLF-separated text file where each line is name,address. A user is
     * inserted only when no vss_user row already has that name.
     */
    public static void init_vss_user(String[] args){
        DAOManager.getInstance("c:\\DatabaseConfig.xml");
        String data=FileUtil.readFile("c:\\user.txt");
        ArrayList al=SysUtil.translateStringToArrayList(data,"\r\n");
        System.out.println("size::"+al.size());
        for(int i=0;i<al.size();i++){
          ArrayList tmp=SysUtil.translateStringToArrayList((String)al.get(i),",");
          String name=(String)tmp.get(0);
          String id=(String)tmp.get(1);
          id=id.substring(0,id.indexOf("@")).toLowerCase();
          System.out.println("user:"+name+",id:"+id+";");
    // Every value spliced into the SQL passes through escapeSqlLiteral, so an apostrophe in a name
    // stays inside its literal.
    DAOResult drs = DAOManager.getInstance().executeSelectSqlClauseByDatabase("jdlsvss", "", "select * from vss_user where user_name='" + escapeSqlLiteral(name) + "'"); if (
        drs.isEmpty(0)) {
          System.out.println("新增加...");
          // The stored password is the MD5 Base64 digest SecurityUtil computes from the id, and
          // user_type is fixed at 1.
          drs=DAOManager.getInstance().executeUpdateSqlClauseByDatabase("jdlsvss","","insert into vss_user (user_id, user_name, user_password, user_type)values('"+escapeSqlLiteral(id)+"','"+escapeSqlLiteral(name)+"','"+escapeSqlLiteral(SecurityUtil.getStrBase64Digest_MD5(id))+"','1')");
          if(drs.isSuccess()){
            System.out.println("succ");
          }else{
            System.out.println(drs.getError());
          }
        }else{
           System.out.println("已经存在!");
          }
        }
    }
    /**
     * Splits the input on the letter l, joins the pieces back with l between them, and
     * Base64-decodes the joined text into a string using the platform charset.
     */
    private static String confuse(String t) {
      ArrayList param = SysUtil.translateStringToArrayList(t, "l");
      StringBuffer sb = new StringBuffer("");
      for (int i = 0; i < param.size(); i++) {
          String s = (String)param.get(i);
          sb.append(s);
          if(i<param.size()-1){
            sb.append("l");
        }
      }
      String result = new String(Base64.decode(sb.toString()));
      return result;

    }
    /**
     * Swaps each character at an even index i with the one three places later, stepping i by 2
     * while i+3 stays in range. Example: abcdefg becomes dbcaefg at i=0 and dbfaecg at i=2, and
     * the loop stops at i=4 because 4 is not below 7-3.
     */
    public static  String crypt(String s) {
      char[] src = s.toCharArray();
      int j = 3;
      for (int i = 0; i < src.length - j; i += 2) {
          char t = src[i + j];
          src[i + j] = src[i];
          src[i] = t;
      }
      return new String(src);
  }
    /**
     * Prints StringUtil.filterForJS output and its timing. It then evaluates a script through
     * JavaSourceEval with a map bound as context and reads back the abc variable. Finally it
     * prints the elements SysUtil.toArray returns for a three-element array.
     */
    public static void mainpool(String[] args){
        long st=System.currentTimeMillis();
        System.out.println(StringUtil.filterForJS("yxbz='Y'"));
        System.out.println(System.currentTimeMillis()-st);
        System.out.println(SysUtil.getSysDate24());
        HashMap map=new HashMap();
        map.put("lhy","fuck ");
        st=System.currentTimeMillis();
        JavaSourceEval eval=new JavaSourceEval();
        // The map is exposed to the script under the name context, which is how the script reaches
        // the lhy entry.
        eval.set("context",map);
        eval.addImport("java.lang.*");
        eval.addImport("java.util.*");
        eval.addImport("java.lang.*");
        String result=null;
        try{
        result=(String)eval.eval(" if ((context.get(\"lhy\").equals(\"fuck \"))||1+2>=3)) {"+
              "al = new ArrayList();al.add(\"arraylist i love you\");"+
              "print(al);   print(\"i 973490787683\");"+
              "abc=\"ppppppppppppp789\";"+
                 "}");
                 // Values the script assigns are read back from the evaluator by name after eval
                 // returns.
                 System.out.println(eval.get("abc"));

        }catch(SyntaxException ex){
            ex.printStackTrace();
        }


        System.out.println(result);
        System.out.println(System.currentTimeMillis()-st);
        String[] aaaaa=new String[]{"1","2","3"};
        String[] a=SysUtil.toArray(aaaaa);
        for(int i=0;i<a.length;i++){
            System.out.println(a[i]);
        }
    }

    /**
     * Appends SQL text to a fixed log file. Once the file exceeds 20 MB (1024*1024*20 = 20971520
     * bytes), the old backup is deleted and the current file is renamed to the backup name. Only
     * one backup is kept, and the next write starts a fresh file. Synchronized so concurrent
     * callers cannot interleave the size check, rotation and append.
     */
    public static synchronized void writeDAOLogFile(String sql) {
    String fileName = "c:/DAO_DEBUG_SQL_CLAUSE.TXT";
    String bakFileName = fileName + "_bak";
    File f = new File(fileName);
    File bakf = new File(bakFileName);
    if (FileUtil.getSize(fileName) > 1024 * 1024 * 20) {
        FileUtil.deleteFile(bakFileName);
        f.renameTo(bakf);
    }
    FileUtil.writeFile(fileName, sql, true);
}

/**
 * Cuts the SQL at its last ORDER BY. The match is found on an upper-cased copy and the indices are
 * applied to the original. The SQL is kept whole when a WHERE or closing parenthesis comes at or
 * after that ORDER BY. Example: select * from t order by a finds idx 15 with no WHERE or
 * parenthesis, so it returns select * from t. Input with no ORDER BY comes back unchanged.
 */
public static String deleteOrderBySql(String sql) {
    String tempSql = sql.toUpperCase();
    int idx = tempSql.lastIndexOf(" ORDER BY");
    int idx_where = tempSql.lastIndexOf("WHERE ");
    int idx_kh = tempSql.lastIndexOf(")");
    if (idx != -1) {
        if (idx_where != -1 && idx_where >= idx) {
            return sql;
        } else if (idx_kh != -1 && idx_kh >= idx) {
            return sql;
        }
        return sql.substring(0, idx);
    }
    return sql;
}

    public static void main7(String[] args) {
      // Here the only ORDER BY is followed by a closing parenthesis and a WHERE, so
      // deleteOrderBySql returns the string unchanged.
      String sql="select * union from (select * from (select * from user where 1>2  order by sss desc) where 1>235) t,tttt s where s.aa=t.rr ";
      System.out.println(MyTest.deleteOrderBySql(sql));
    }
}
