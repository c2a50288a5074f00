/*
 * Stores cache entries in a MongoDB collection as documents with a key field and a value field,
 * indexed on key. init must run first. It reads ip, port, database name and collection from the
 * first db element of an XML file, or keeps the local defaults when the file is empty. It then
 * connects and fills the mongo, db and collection fields that every other method uses, and a
 * failed connection clears them and returns false.
 */
package cn.com.lanbemex.foundation.cache2.plugcache.mongodb;

import cn.com.lanbemex.foundation.cache2.core.ICache;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import org.apache.log4j.Logger;

public class PlugMongodbCache implements ICache {
	private static Logger log=Logger.getLogger(PlugMongodbCache.class);
	
	private String ip="127.0.0.1";
	private int port=27017;
	private String name="mongodb";
	private String table="localcache";
	private Mongo mongo = null;
	private DB db;
	private DBCollection collection;
	
	public PlugMongodbCache() {
		LogMgr.debug(getClass(), "正在创建缓存区PlugMongodbCache...");
	}

	@Override
	public void clear() {
		// Dropping removes every document, and the handle is fetched again so later calls use the
		// collection under the same name.
		collection.drop();
		collection = db.getCollection(table);
	}

	@Override
	public Object get(Object key) {
		BasicDBObject cond = new BasicDBObject();
		cond.put("key", key);
		DBObject ret = collection.findOne(cond);
		if(ret==null) return null;
		return ret.get("value");
	}

	@Override
	public boolean init(String path){
		if (!FileUtil.isValidExtendName(path, "xml"))
			throw new RuntimeException("加载XMLValidateVonfig失败，" + path+ "格式不正确");
		
		// A second init on the same object returns true without rereading the file, even for a
		// different path; the extension check above still runs first.
		if(mongo!=null){
			LogMgr.debug(getClass(), "mongodb已经初始化过了!");
			return true;
		}

		String config = "";		
		config = FileUtil.readFile(path);		
		if(!StringUtil.isNullString(config)){
			XmlNode node=XmlUtil.getFirstElementNode(config, "db");
			ip=node.getAttribute("ip");
			// A missing or non-numeric port throws NumberFormatException out of init before any
			// connection is tried.
			port=Integer.parseInt(node.getAttribute("port"));
			name=node.getAttribute("name");
			table=node.getAttribute("collection");
		}
		
		LogMgr.debug(getClass(), "开始初始化mongodb[ip:"+ip+",port:"+port+",name:"+name+",collection:"+table+"]...");
		try {
			mongo = new Mongo(ip,port);
			db = mongo.getDB(name);
			collection = db.getCollection(table);
			// An ascending index on key lets get, put and remove find entries without scanning the
			// whole collection.
			collection.ensureIndex(new BasicDBObject("key",new Integer(1)));
			return true;
		} catch (Exception ex) {
			log.error(ex);
			ex.printStackTrace();
			mongo=null;
			db=null;
			collection=null;
		}
		
		return false;
	}

	@Override
	public void put(Object key, Object value) {
		 BasicDBObject obj = new BasicDBObject();
		 obj.put("key", key);
		 obj.put("value", value);
		 // An existing document for the key is replaced, otherwise one is inserted.
		 BasicDBObject cond = new BasicDBObject();
		 cond.put("key", key);
		 collection.remove(cond);
		 collection.insert(obj);
	}

	@Override
	public Object remove(Object key) {
		BasicDBObject cond = new BasicDBObject();
		cond.put("key", key);
		// The value is read first so it can be returned; remove then deletes every document with
		// that key, and a missing key returns null.
		DBObject ret = collection.findOne(cond);
		Object result=null;
		if(ret!=null) result = ret.get("value");
		collection.remove(cond);
		return result;
	}

}
