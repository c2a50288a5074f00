/*
 * Writes only the value-object class for one MetaDataTable, using the naming helpers from
 * AbstractGenerator. It builds the header, field declarations and accessors in three buffers, and
 * adds an ArrayList property per related table. It then writes VO_<TABLE>.java under the directory
 * for packageName. Unlike ORMGenerator, it uses the package as given, with no .vo suffix.
 */
package cn.com.lanbemex.foundation.dao.orm;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;

/**
* <p>
* DAO影射数据对象生成器类，用来从数据结构到程序的转换
* </p>
*/
public class VOGenerator extends AbstractGenerator 
{
    /**
     * Must have its field and relation lists filled, as MetaDataManager.init does, before generate
     * runs.
     */
    private MetaDataTable table=null;
    private String packageName="";
    private String srcBasePath="";
    
    public VOGenerator(MetaDataTable table,String packageName,String srcBasePath)
    {
        this.table = table;
        this.packageName=packageName;
        this.srcBasePath=srcBasePath;
    }
    
    /**
     * 生成数据对象
     */
    public void generate()
    {
      // Fields and methods are buffered apart so every declaration comes before every accessor in
      // the output.
      StringBuffer classBuf=new StringBuffer();
      StringBuffer prop = new StringBuffer();
      StringBuffer method = new StringBuffer();
      
      classBuf.append("package " + packageName + ";\r\n\r\n");
      classBuf.append("import java.util.ArrayList;\r\n");
      classBuf.append("\r\n/**\r\n");
      classBuf.append(" * <p>Title: 星河DAO影射类</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * <p>Description: 星河DAO数据对象类，对于数据表为："+table.getName().toUpperCase()+"</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * <p>Copyright: Copyright (c) 2010</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * <p>Company: 蓝海科技</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * @author bluesea\r\n");
      classBuf.append(" * @version 1.0\r\n");
      classBuf.append("*/\r\n");
      // Table orders gives class VO_ORDERS, and the same name is used for the constructor and the
      // file.
      classBuf.append("public class VO_" + table.getName().toUpperCase() + " {\r\n\r\n");
      
      method.append("    public VO_").append(table.getName().toUpperCase()).append("(){\r\n");
      method.append("    }\r\n\r\n");
      
      MetaDataField field;
      ArrayList al=table.getFieldList();
      for(int i=0;i<al.size();i++)
      {
          field=(MetaDataField)al.get(i);
          String propType=getJavaType(field.getType());
          // Column ABSTRACT gives field field_abstract and accessors setField_abstract and
          // getField_abstract.
          String name=transFieldName(field.getName());
          String nm = upperFirstChar(name);
          String comment=StringUtil.deleteRNT(field.getComments());
          
          prop.append("    private ").append(propType).append(" ").append(name).append(";");
          // Adds the column comment after the declaration only when it is not a null string.
          if(!StringUtil.isNullString(comment))
              prop.append("//").append(comment);
          prop.append("\r\n");
          
          method.append("    public void set").append(nm).append("(").append(propType).append(" ").append(name).append("){\r\n");
          method.append("        this.").append(name).append("=").append(name).append(";\r\n");
          method.append("    }\r\n\r\n");
          
          method.append("    public ").append(propType).append(" ").append("get").append(nm).append("(){\r\n");
          method.append("        return ").append(name).append(";\r\n");
          method.append("    }\r\n\r\n");
      }

      //遍历子表
      MetaDataTable mt;
      al=table.getRelationTableList();
      // The heading line is written even when no table references this one.
      prop.append("\r\n   //下面为关联的子表记录\r\n");
      for(int i=0;i<al.size();i++)
      {
          mt=(MetaDataTable)al.get(i);
          // Related table ITEMS gives property items_list, typed as a raw ArrayList.
          String name=transFieldName(mt.getName() + "_LIST");
          String nm = upperFirstChar(name);
          prop.append("    private ArrayList ").append(name).append(";\r\n");
          
          method.append("    public void set").append(nm).append("(ArrayList ").append(name).append("){\r\n");
          method.append("        this.").append(name).append("=").append(name).append(";\r\n");
          method.append("    }\r\n\r\n");
          
          method.append("    public ArrayList ").append("get").append(nm).append("(){\r\n");
          method.append("        return ").append(name).append(";\r\n");
          method.append("    }\r\n\r\n");
      }
      
      // The field block comes first, then a blank line, then the accessors, then the closing
      // brace.
      classBuf.append(prop.toString()).append("\r\n");
      classBuf.append(method.toString());
      classBuf.append("}\r\n");
      
      // getSrcPath turns packageName into a path below srcBasePath; the file name is appended
      // directly.
      String f=getSrcPath(srcBasePath, packageName)+"VO_" + table.getName().toUpperCase() + ".java";
      FileUtil.writeFile(f,classBuf.toString());
      LogMgr.debug(this.getClass(), "JAVA源代码文件["+f+"]已经产生成功！");
    }
}
