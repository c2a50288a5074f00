/*
 * Supplies the shared helpers that turn column metadata into Java identifiers, types and source
 * paths; subclasses implement generate() with them.
 */
package cn.com.lanbemex.foundation.dao.orm;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

/**
* <p>
* DAO影射抽象生成器类，用来从数据结构到程序的转换
* </p>
*/
public abstract class AbstractGenerator 
{
    public AbstractGenerator()
    {
    }
    
    /**
     * 得到指定字段类型在JAVA中的类型
     */
    public String getJavaType(String dbFieldType)
    {
        // Every column maps to String; the argument is not read.
        return "String";
    }
    
    /**
     * 将字符串首字母大写
     */
    public String upperFirstChar(String s)
    {
        // An empty string throws StringIndexOutOfBoundsException.
        return s.substring(0,1).toUpperCase() + s.substring(1);
    }
    
    /**
     * 得到对应包中的JAVA源文件存储路径
     */
    public String getSrcPath(String basePath,String pkg)
    {
        return FileUtil.formatFilePath(basePath+"/" + StringUtil.replaceStr(pkg,".","/"));
    }
    
    /**
     * 转换字段名到标准命名，比如将abstract字段名改为field_abstract
     */
    public String transFieldName(String name)
    {
      // Lowercases first, so ABSTRACT also becomes field_abstract.
      String s=name.toLowerCase();
      if(s.equals("abstract"))
          s="field_" + s;
      return s;
    }
    
    /**
     * 生成数据对象
     */
    public abstract void generate();

}
