/*
 * Builds and serves JavaScript snippets for drop-down lists. For every type 1 version, each
 * semicolon-separated name in its nr field is looked up in NewBaseCode and turned into a var
 * assignment holding a JSON array. The joined text is stored in a static map keyed by the
 * upper-cased resource, which getJson reads. reLoad refreshes the named base codes first and then
 * rebuilds the text, while a per-instance errorMap collects one VersionErrorExt per name per
 * build. Construction runs init, so VersionManager must already hold its versions.
 */
package cn.com.lanbemex.foundation.cache2.jscache.comp;

import cn.com.lanbemex.foundation.cache2.jscache.AbstractCacheManager;
import cn.com.lanbemex.foundation.cache2.jscache.IPageCacheInterface;
import cn.com.lanbemex.foundation.cache2.jscache.JsonUtil;
import cn.com.lanbemex.foundation.cache2.jscache.Version;
import cn.com.lanbemex.foundation.cache2.jscache.VersionErrorExt;
import cn.com.lanbemex.foundation.cache2.jscache.VersionManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.dalderix.baseserver.service.common.NewBaseCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: SelectCacheManager.java
 * @Package cn.com.lanbemex.foundation.cache2.jscache.comp
 * @Description: 下拉框缓存   缓存类型  == 1
 */

public class SelectCacheManager extends AbstractCacheManager implements
		IPageCacheInterface {

	private static Log log = LogFactory.getLog(SelectCacheManager.class);
	/**
	 * Static, so all instances share and overwrite the same scripts.
	 */
	private static Map jsonMap=new HashMap();
	/**
	 * Maps each resource to a list of VersionErrorExt; init creates an entry for every version,
	 * not only type 1, and buildErrorVO needs that entry to exist.
	 */
	private Map errorMap=new HashMap();

	public SelectCacheManager(){
		init();
	}
	
	public void init(){
		Map map=VersionManager.getInstance().getVersionCollections();
		Collection versions=map.values();
		Iterator iter =versions.iterator();
		while(iter.hasNext()){
			// A failure for one version is printed, and the loop moves on to the next version.
			try{
				Version version=(Version)iter.next();
				errorMap.put(version.getResource(),new ArrayList());
				if (version.getType() == 1) { //只缓存类型为1的缓存
					load(version);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * @Title 加载该版本的资源
	 * @param version
	 * @throws Exception
	 * @return void
	 */
	private void load(Version version) throws Exception{
			String json = createJson(version);
			jsonMap.put(version.getResource().toUpperCase(),json);
			if(log.isDebugEnabled()){
				String filePath = getTempScriptDir() + version.getResource();
				boolean sucess=FileUtil.writeFile(filePath,json);
				if(!sucess){
					log.error("生成或修改"+version.getResource()+"文件失败");
				}else{
					log.debug("生成或修改"+version.getResource()+"文件成功");
				}
			}
	}
	
	public void reLoad(Version version)throws Exception{
		// An empty nr leaves the previously stored script untouched.
		if(version.getNr()==null||"".equals(version.getNr())) return;
		String[] dmsArray=version.getNr().split(";");
		for(int i=0;i<dmsArray.length;i++){
			NewBaseCode.getInstance().reload(dmsArray[i].toUpperCase());
			log.debug("重新加载basecode:"+dmsArray[i]);
		}
		String json = createJson(version);
		jsonMap.put(version.getResource().toUpperCase(),json);
	}
	
	
	
	
	/**
	 * 实现后端传输到的前端为json
	 * 
	 */
	public String getJson(String resource) throws Exception {

		// Lookup ignores case; an unknown resource yields null.
		return (String)jsonMap.get(resource.toUpperCase());
	}

	/**
	 * 实现json的生成
	 * init（）,reLoad()调用
	 */
	private String createJson(Version version) {
		//调试模式下同时写入一份本地文件
		if(version.getNr()==null||"".equals(version.getNr())) return "";
		StringBuffer sb = new StringBuffer();
		// Example: nr "A;B" yields "var a=[...];  var b=[...];  ", with each part followed by two
		// spaces.
		String[] dmsArray=version.getNr().split(";");
		for(int i=0;i<dmsArray.length;i++){
			sb.append(getJsonFromDm(dmsArray[i],version.getResource()) + "  ");
		}
		String jsonContent=sb.toString();

		if(log.isDebugEnabled()){
			String filePath = getTempScriptDir() + version.getResource();
			boolean sucess=FileUtil.writeFile(filePath, jsonContent);
			if(!sucess){
				log.error("生成或修改"+version.getResource()+"文件失败");
			}else{
				log.debug("生成或修改"+version.getResource()+"文件成功");
			}
		}
		return jsonContent;

	}

	private String getJsonFromDm(String dmName,String resourceName) {
		StringBuffer jsonBuilder = new StringBuffer("var " + dmName.toLowerCase()
					+ "=");
		
		NewBaseCode.getInstance().getCollectionByName(
				dmName.toUpperCase());

		List collection = NewBaseCode.getInstance().getResultListByName(dmName.toUpperCase());
		System.out.println("aaa:"+collection);
		if(collection==null){
			log.error(dmName+"加载错误");
			
			
			// When base code has no list for the name, an empty array is emitted and a failure
			// record is added instead of throwing.
			jsonBuilder.append("[];");
			buildErrorVO(resourceName,dmName,"false","baseCode没有正确加载该表。");
			return jsonBuilder.toString();
		}
		
		Boolean isUseable = true;
		List newList=null;
		newList=checkUseable(collection,dmName,3);
		
		// A null or empty filtered list is also treated as a failure and emits an empty array.
		if (newList == null||newList.size()<=0) {
			isUseable = false;
		}

		if (isUseable) {
				JSONArray json = JsonUtil.collectionToJson(newList);
				jsonBuilder.append(json.toString());
				buildErrorVO(resourceName,dmName,"true","");
		} else {
			jsonBuilder.append("[]");
			log.error(resourceName+":"+dmName+"1.表中没有数据 2.baseCode的SQL不正确。");
			buildErrorVO(resourceName,dmName,"false","1.表中没有数据 2.baseCode的SQL不正确。");
		}
		jsonBuilder.append(";");
		return jsonBuilder.toString();
	}
	private  Collection getObjectList(Collection coll){

		return coll;



	}
	
	
	
	private void buildErrorVO(String resourceName,String dmName,String isSuccess,String errroMsg){
		// Error lists only grow: each build appends one record per name, so repeated reloads add
		// up.
		List errorList=(List)errorMap.get(resourceName);
			VersionErrorExt errorVO=new VersionErrorExt();
			errorList.add(errorVO);
			errorVO.setDmName(dmName);
			errorVO.setIsSuccess(isSuccess);
			errorVO.appendError(dmName+":"+errroMsg);
	}
}
