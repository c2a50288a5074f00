/*
 * Command-line entry for the generators, plus a scan for non-ASCII string literals.
 * generateAllTable loads the schema through MetaDataManager and runs one ORMGenerator per table.
 * splitInfoFromFile walks a file or directory tree and collects quoted strings whose byte length
 * differs from their char length. It appends them to the caller's buffer under a per-file heading.
 */
package cn.com.lanbemex.foundation.dao.orm;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
* <p>
* DAO影射工具集类，可以用来从数据结构到程序的转换
* </p>
*/
public class ORMTool
{
    //所有表的生成
    public static void generateAllTable(String database,String packageName,String daoConfigFilePath,String srcBasePath)
    {
        // Any failure, including a failed metadata query, is printed and swallowed, so callers get
        // no signal.
        try
        {
            MetaDataManager.getInstance().init(database);
            
            HashMap map = MetaDataManager.getInstance().getMetaDataTableMap();
            // HashMap iteration order is unspecified, so tables are generated in no fixed order.
            Iterator i = map.keySet().iterator();
            while(i.hasNext())
            {
                String tableName=(String)i.next();
                MetaDataTable mt = (MetaDataTable)map.get(tableName);
                ORMGenerator ormg = new ORMGenerator(mt,packageName,daoConfigFilePath,srcBasePath);
                ormg.generate();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static boolean hasChinese(String inStr)
    {
        // Uses the platform default charset: any character encoded in more than one byte counts,
        // not only Chinese.
        if(inStr.getBytes().length!=inStr.length())
            return true;
        else
            return false;
    }
    
    //从给定的文件或目录中找出含中文的字符串常量
    public static void splitInfoFromFile(String fileName,StringBuffer sb)
    {
        File f = new File(fileName);
        if(f.isDirectory())
        {
            File[] files = f.listFiles();
            for(int i=0;i<files.length;i++)
            {
                splitInfoFromFile(files[i].getPath(),sb);
            }
        }else
        {
            String s = FileUtil.readFile(fileName);
            String key = "\"";
            // Tracks whether this file's heading has been written, so the heading appears once
            // before the file's first match.
            boolean b = false;
            // Candidate literals are the substrings between double-quote marks, as returned by
            // ParserUtil.
            ArrayList al = ParserUtil.getSubStringList(s,key,key);
            if(al.size()>0)
                for(int i=0;i<al.size();i++)
                {
                    if(hasChinese(String.valueOf(al.get(i)).trim()))
                    {
                        if(b==false)
                        {
                            sb.append("\r\n\r\n文件["+fileName+"]可能存在以下提示信息：\r\n");
                            b=true;
                        }
                        sb.append(al.get(i)).append("\r\n");
                    }
                }
        }
        
    }
    
    //main方法测试,命令参数:[configFilePath] [databaseName] [packageName] [daoConfigFilePath] [srcBasePath]
    public static void main(String[] args)
    {
        // Arguments are positional; each missing one falls back to a built-in default.
        AppMgr.initialization(args.length > 0 ? args[0] : "E:/MyJavaProject/XingheFoundation/deploy/XingheSoaContainer/XingheSoaApp/WEB-INF/config");
        
        //这里是你所要访问数据库中的数据库名称
        String databaseName = args.length > 1 ? args[1] : "testdb";
        
        String packageName = args.length > 2 ? args[2] : "cn.com.bluesea.test.dao";
        String daoConfigFilePath = args.length > 3 ? args[3] : "E:\\MyJavaProject\\XingheFoundation\\deploy\\XingheSoaContainer\\XingheSoaApp\\WEB-INF\\SoaContainer\\config\\DAOConfig";
        String srcBasePath = args.length > 4 ? args[4] : "E:\\MyJavaProject\\XingheFoundation\\src";
        
        // init here is repeated inside generateAllTable, so the schema is read twice and only the
        // second map is used.
        try
        {
            //初始化数据库中所有的表
            MetaDataManager.getInstance().init(databaseName);
            //生成相应的VO数据对象及DAO接口对象
            generateAllTable(databaseName,packageName,daoConfigFilePath,srcBasePath);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();               
        }               
    }
}
