/*
 * Holds one table's metadata built by MetaDataManager: every column in fieldList in query order,
 * the columns marked as primary or foreign keys, and the tables whose foreign keys point here. The
 * add methods append without checking for duplicates. The setters store the given list itself, so
 * later adds change the caller's list.
 */
package cn.com.lanbemex.foundation.dao.orm;

import java.util.ArrayList;

/**
* <p>
* DAO影射元数据表对象类
* </p>
*/
public class MetaDataTable
{
    /**
     * Keeps the case given to setName; the generators upper-case it for class names.
     */
    private String name;
    private ArrayList pkFieldList = new ArrayList();
    private ArrayList fkFieldList = new ArrayList();
    private ArrayList fieldList = new ArrayList();
    /**
     * Tables that reference this one; the VO generators read it to add one list property per
     * entry.
     */
    private ArrayList relationTableList = new ArrayList();

    public MetaDataTable()
    {
    }
    
    public void setName(String name)
    {
        this.name=name;
    }
    
    public void setPkFieldList(ArrayList pkFieldList)
    {
        this.pkFieldList=pkFieldList;
    }
    
    public void setFkFieldList(ArrayList fkFieldList)
    {
        this.fkFieldList=fkFieldList;
    }
    
    public void setFieldList(ArrayList fieldList)
    {
        this.fieldList=fieldList;
    }
    
    public void setRelationTableList(ArrayList relationTableList)
    {
        this.relationTableList=relationTableList;
    }
    
    public String getName()
    {
        return name;
    }
    
    public ArrayList getPkFieldList()
    {
        return pkFieldList;
    }
    
    public ArrayList getFkFieldList()
    {
        return fkFieldList;
    }
    
    public ArrayList getFieldList()
    {
        return fieldList;
    }
    
    public ArrayList getRelationTableList()
    {
        return relationTableList;
    }
    
    public void addRelationTable(MetaDataTable tbl)
    {
        relationTableList.add(tbl);
    }
    
    public void addField(MetaDataField field)
    {
        fieldList.add(field);
    }

    public void addPkField(MetaDataField field)
    {
        pkFieldList.add(field);
    }
    
    public void addFkField(MetaDataField field)
    {
        fkFieldList.add(field);
    }
    
    /**
     * Linear scan comparing names case-insensitively; returns the first match, or null when none
     * matches.
     */
    public MetaDataField getField(String fieldName)
    {
        MetaDataField fd;
        for(int i=0;i<fieldList.size();i++)
        {
            fd=(MetaDataField)fieldList.get(i);
            if(fd.getName().equalsIgnoreCase(fieldName))
                return fd;
        }
        
        return null;
    }
    
    /**
     * Related tables print by name only, so a table that references itself, or two tables that
     * reference each other, print once.
     */
    public String toString()
    {
        // Names are collected first so the related tables' own toString is never called.
        ArrayList relationTableNames = new ArrayList();
        for(int i=0;i<relationTableList.size();i++)
            relationTableNames.add(((MetaDataTable)relationTableList.get(i)).getName());
        return name + "[pkFieldList:" + pkFieldList + ",fkFieldList:"+fkFieldList+",relationTableList:"+relationTableNames+"]";
    }
}
