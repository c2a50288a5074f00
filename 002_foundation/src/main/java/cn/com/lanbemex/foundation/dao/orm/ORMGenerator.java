/*
 * Writes two Java source files for one MetaDataTable. The first is a value-object class with a
 * private String field, setter and getter per column, plus an ArrayList property per related
 * table. The second is a DAO interface with insert and, when the table has a primary key, find and
 * delete methods keyed on its columns. The constructor derives the package names from the base
 * package; generate() then writes the VO under <base>.vo and the interface under the base package,
 * both below srcBasePath.
 */
package cn.com.lanbemex.foundation.dao.orm;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;

/**
* <p>
* DAO影射生成器类，用来从数据结构到程序的转换
* </p>
*/
public class ORMGenerator
{
    /**
     * Read by both generate steps; its field, key and relation lists must be filled before
     * generate is called.
     */
    private MetaDataTable table=null;
    private String basePackageName="";
    private String voPackageName="";
    private String interfacePackageName="";
    private String implPackageName="";
    private String daoConfigFilePath="";
    private String srcBasePath="";
    
    
    public ORMGenerator(MetaDataTable table,String basePackageName,String daoConfigFilePath,String srcBasePath)
    {
        this.table=table;
        this.basePackageName=basePackageName;
        this.daoConfigFilePath=daoConfigFilePath;
        this.srcBasePath=srcBasePath;
        
        // For base package a.b the interface goes in a.b and the VO in a.b.vo, and a.b.impl is
        // also derived.
        interfacePackageName=this.basePackageName;
        voPackageName=this.basePackageName+".vo";
        implPackageName=this.basePackageName+".impl";
    }
    
    /**
     * 得到指定字段类型在JAVA中的类型
     */
    private String getJavaType(String dbFieldType)
    {
        // Every column becomes a String, whatever its database type.
        return "String";
    }
    
    /**
     * 将字符串首字母大写
     */
    private String upperFirstChar(String s)
    {
        return s.substring(0,1).toUpperCase() + s.substring(1);
    }
    
    /**
     * 得到对应包中的JAVA源文件存储路径
     */
    private String getSrcPath(String pkg)
    {
        // Dots become slashes below srcBasePath, so package a.b under src gives src/a/b before
        // FileUtil.formatFilePath is applied.
        return FileUtil.formatFilePath(this.srcBasePath+"/" + StringUtil.replaceStr(pkg,".","/"));
    }
    
    /**
     * 转换字段名到标准命名，比如将abstract字段名改为field_abstract
     */
    private String transFieldName(String name)
    {
      // Lowercased first, so ABSTRACT also becomes field_abstract; no other reserved word is
      // rewritten.
      String s=name.toLowerCase();
      if(s.equals("abstract"))
          s="field_" + s;
      return s;
    }
    
    /**
     * 生成数据对象及DAO接口
     */
    public void generate()
    {
      // The interface imports the VO class by name, so both files are written in one call.
      generateVO();
      generateInterface();
    }

    /**
     * 生成数据对象
     */
    private void generateVO()
    {
      // Fields and accessors go into separate buffers, so all field declarations come before all
      // methods once both are appended to classBuf.
      StringBuffer classBuf=new StringBuffer();
      StringBuffer prop = new StringBuffer();
      StringBuffer method = new StringBuffer();
      
      classBuf.append("package " + voPackageName + ";\r\n\r\n");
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
      // The class name is VO_ plus the upper-cased table name, e.g. table Users gives VO_USERS.
      classBuf.append("public class VO_" + table.getName().toUpperCase() + " {\r\n\r\n");
      
      method.append("    public VO_").append(table.getName().toUpperCase()).append("(){\r\n");
      method.append("    }\r\n\r\n");
      
      MetaDataField field;
      ArrayList al=table.getFieldList();
      for(int i=0;i<al.size();i++)
      {
          field=(MetaDataField)al.get(i);
          String propType=getJavaType(field.getType());
          // Column USER_NAME gives field user_name and nm User_name, hence accessors setUser_name
          // and getUser_name.
          String name=transFieldName(field.getName());
          String nm = upperFirstChar(name);
          String comment=StringUtil.deleteRNT(field.getComments());
          
          prop.append("    private ").append(propType).append(" ").append(name).append(";");
          // The column comment becomes a trailing line comment only when it is not a null string.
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
      // This heading is emitted even when there are no related tables.
      prop.append("\r\n   //下面为关联的子表记录\r\n");
      for(int i=0;i<al.size();i++)
      {
          mt=(MetaDataTable)al.get(i);
          // Related table ORDERS gives property orders_list with setOrders_list and
          // getOrders_list.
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
      
      classBuf.append(prop.toString()).append("\r\n");
      classBuf.append(method.toString());
      classBuf.append("}\r\n");
      
      // The file name is appended straight to the package path from getSrcPath.
      String f=getSrcPath(voPackageName)+"VO_" + table.getName().toUpperCase() + ".java";
      FileUtil.writeFile(f,classBuf.toString());
      LogMgr.debug(this.getClass(), "JAVA源代码文件["+f+"]已经产生成功！");
    }
    
    /**
     * 生成DAO接口
     */
    private void generateInterface()
    {
      StringBuffer classBuf = new StringBuffer();
      classBuf.append("package " + interfacePackageName + ";\r\n\r\n");
      classBuf.append("import cn.com.lanbemex.foundation.dao.IBaseDAO;\r\n");
      classBuf.append("import cn.com.lanbemex.foundation.exception.base.DAOException;\r\n");
      classBuf.append("import " + voPackageName + ".VO_" + table.getName().toUpperCase()+";\r\n");
      classBuf.append("\r\n/**\r\n");
      classBuf.append(" * <p>Title: 星河DAO影射接口类</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * <p>Description: 星河DAO影射接口类，对于数据表为："+table.getName().toUpperCase()+"</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * <p>Copyright: Copyright (c) 2010</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * <p>Company: 蓝海科技</p>\r\n");
      classBuf.append(" *\r\n");
      classBuf.append(" * @author bluesea\r\n");
      classBuf.append(" * @version 1.0\r\n");
      classBuf.append("*/\r\n");
      // Every generated interface extends IBaseDAO and declares insert; the key methods follow
      // only if the table has a primary key.
      classBuf.append("public interface IDAO_" + table.getName().toUpperCase()+ " extends IBaseDAO{\r\n\r\n");
      
      //加入insert方法
      classBuf.append("    public void insert(VO_").append(table.getName().toUpperCase()).append(" record, boolean ifExistsDoUpdate) throws DAOException;\r\n\r\n");
      
      //加入主键相关方法
      StringBuffer prop = new StringBuffer();
      MetaDataField field;
      ArrayList al=table.getPkFieldList();
      // Builds the key parameter list in pkFieldList order, e.g. keys ID and SEQ give String
      // id,String seq.
      for(int i=0;i<al.size();i++)
      {
          field=(MetaDataField)al.get(i);
          String propType=getJavaType(field.getType());
          String name=transFieldName(field.getName());
          if(i>0) prop.append(",");
          prop.append(propType).append(" ").append(name);
      }
      
      //如果有主键
      String params=prop.toString();
      // An empty list means no primary key, so findByPrimaryKey and deleteByPrimaryKey are left
      // out.
      if(!StringUtil.isNullString(params))
      {
          classBuf.append("    public VO_").append(table.getName().toUpperCase()).append(" findByPrimaryKey(").append(params).append(", boolean autoLoadAllRelationRecord) throws DAOException;\r\n\r\n");
          classBuf.append("    public void deleteByPrimaryKey(").append(params).append(", boolean autoDeleteAllRelationRecord) throws DAOException;\r\n\r\n");
      }
        
      classBuf.append("}\r\n");
      
      // The interface file IDAO_<TABLE>.java goes in the base package directory.
      String f=getSrcPath(interfacePackageName)+"IDAO_" + table.getName().toUpperCase() + ".java";
      FileUtil.writeFile(f,classBuf.toString());
      LogMgr.debug(this.getClass(), "JAVA源代码文件["+f+"]已经产生成功！");
    }
}
