/*
 * Loads one cached object by running a configured SQL template against a named database and
 * mapping the first result row to a configured class. The constructor takes the class name,
 * database name and SQL text from the cache object config. load fills the template's :name
 * placeholders from the key through makeSql, runs the select, and raises ReloadException on
 * failure, an empty result or an unknown class.
 */
package cn.com.lanbemex.foundation.cache2.objectloader;

import cn.com.lanbemex.foundation.cache2.IObjectLoader;
import cn.com.lanbemex.foundation.cache2.config.CacheReloaderConfig;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectConfig;
import cn.com.lanbemex.foundation.cache2.exception.ReloadException;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 数据库加载器，这种方式是按业务要求编制SQL，然后从库里查询，查询结果包装为指定的对象。
 *
 */
public class DBLoader implements IObjectLoader {
	private String dbName;
	private String sql;
	private String objectClassName;
	
	public DBLoader(CachedObjectConfig config){
		this.objectClassName = config.getObjectName();
		CacheReloaderConfig reloadConfig = config.getReloaderConfig();
		this.dbName = reloadConfig.getSrc();
		this.sql = reloadConfig.getValue();
	}
	
	/**
	 * Only the first mapped bean is returned and further rows are discarded. Null is returned when
	 * the mapping yields no beans.
	 */
	public Object load(Object keyObject) throws ReloadException {
		String sql = getSql();
		sql = makeSql(sql,keyObject);
		LogMgr.debug(this.getClass(), "组织成的SQL语句："+sql);
		IDAO dao = DAOFactory.getInstance().getDao();
		DAOResult drs = dao.executeSelectSqlClauseByDatabase(dbName,"",sql);
		if(!drs.isSuccess()){
			throw new ReloadException("用SQL加载对象方法失败:"+drs.getError());
		}
		if(drs.isEmpty(0)){
			throw new ReloadException("用SQL加载对象方法失败:结果集为空。");
		}
		ArrayList beanList = new ArrayList();
		try {
			beanList = drs.toJavaBeanList(0, Class.forName(getObjectClassName()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new ReloadException("用SQL加载对象方法失败:找不到类"+getObjectClassName());
		}
		if(beanList!=null&&beanList.size()>0)
			return beanList.get(0);  
		else
			return null;
	}
	
	/**
	 * 把传进来的keyObject的值填到SQL的位置变量里
	 * @param sql
	 * @param keyObject
	 * @return
	 * @throws ReloadException
	 */
	public String makeSql(String sql,Object keyObject) throws ReloadException{
		String text = sql;
		// Placeholders are replaced left to right, one per call, by recursing on the text after
		// each one. For "a=:id and b=:name" the first pass emits "a=" plus the value of id and
		// recurses on " and b=:name". The recursion stops when no colon remains.
		int pos = text.indexOf(":")	;
		if(pos==-1)
			return sql;
		else{
			pos++;
		}
		String hmTemp = text.substring(pos,text.length());
		int i = 0;
		// The name runs over ASCII letters, digits and underscores. A colon followed directly by
		// any other character yields an empty name.
		for(i=0;i<hmTemp.length();i++){
			char c = hmTemp.charAt(i);
			if(c>='0'&&c<='9'||c>='A'&&c<='Z'||c>='a'&&c<='z'||c=='_'){
			}else{
				break;
			}
		}
		String param = hmTemp.substring(0,i);
		String paramValue;
		try {
			// A String key becomes the value of every placeholder, whatever its name; other keys
			// are read through the getter matching the name.
			if(keyObject instanceof String){
				paramValue = (String) keyObject;
			}else{
				paramValue = getFieldValue(param, keyObject);
			}
		} catch (Exception e) {
			// Any failure, including a missing getter or a getter returning null, becomes a
			// ReloadException naming the unbound variable.
			e.printStackTrace();
			LogMgr.error(this.getClass(), "组织SQL的时候出现异常:"+e.getMessage());
			throw new ReloadException("组织SQL的时候出现异常,变量"+param+"的值未邦定");
		}
		// pos-1 is the colon, so the prefix ends just before it. The value is inserted bare, so
		// any quotes around it must be in the template.
		String tempResult = text.substring(0,pos-1)+convertToSqlStr(paramValue);
		return tempResult + makeSql(hmTemp.substring(i), keyObject);
	}
	/**
	 * 防SQL注入，把所有'改成''
	 * @param paramValue
	 * @return
	 */
	private String convertToSqlStr(String paramValue){
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal.
		if(paramValue.indexOf("'")!=-1)
			paramValue = paramValue.replaceAll("'", "''");
		return paramValue;
	}
	
	private String getFieldValue(String fieldName,Object keyObject) throws SecurityException, NoSuchFieldException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ReloadException{
		Class keyClass = keyObject.getClass();
		Method ms[] = keyClass.getMethods();
		String needMethodName  = "get"+fieldName;
		Method neeMethod = null;
		for(int i=0;i<ms.length;i++){
			// Matching ignores case, so the placeholder userid finds getUserId. With several
			// candidates, the first in getMethods order wins.
			if(ms[i].getName().toLowerCase().equals(needMethodName.toLowerCase())){
				neeMethod = ms[i];
				break;
			}
		}
		if(neeMethod==null){
			throw new ReloadException("没有找到指定的属性："+fieldName+"的get方法");
		}
		Object param[] = {};
		Object result = neeMethod.invoke(keyObject, param);
		return result.toString();
	}
	
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getObjectClassName() {
		return objectClassName;
	}
	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
}
