/*
 * Loads webfaster XML configuration from one file or a folder tree into three maps: handler names
 * to created IActionHandler objects, forward names to page paths or preloaded page text, and
 * action paths to ActionMapping objects. initialize uses /WEB-INF/webfaster-config.xml when it
 * exists, otherwise walks /WEB-INF/webfaster-config/ through initializePath, which passes each
 * file to initializeConfig. Entries from later files replace earlier ones with the same key, and
 * checkIntegrity then logs dangling references. Page text is produced by readForwardPathFile,
 * which reads a file under rootPath and runs it through translateContent.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.handlers.WebfasterActionLogicHandler;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Description:WEBFASTER配置管理器
 */

public class WebfasterConfigManager {
	/**
	 * Tag whose path attribute names a file that translateContent reads, translates and splices in
	 * place of the whole element.
	 */
	private static String includeTagName="webfaster:include";
	/**
	 * Appended to rootPath; when this file exists, the webfaster-config folder is not read at all.
	 */
	private static final String CONFIG_FILE_PATH = "/WEB-INF/webfaster-config.xml";
	/**
	 * Holds one instance per handler name, created when the config is loaded;
	 * getActionHandlerObject returns that same instance on every call.
	 */
	private HashMap handlerMap;
	/**
	 * Value is a path relative to rootPath, or the already translated page text when the name is
	 * in staticForwardNames.
	 */
	private HashMap forwardMap;
	/**
	 * Keys are action paths after initializeConfig has forced the ".webfaster" suffix.
	 */
	private HashMap actionMap;
	private String rootPath = "";
	/**
	 * Each file that has common-config/passed-session-attribute-list replaces this whole list
	 * rather than adding to it.
	 */
	private ArrayList commonPassSessionAttributeList = new ArrayList();
	/**
	 * Stays true unless a loaded file sets common-config/debug; the last such file wins.
	 */
	private boolean debug = true;
	/**
	 * Set by the last loaded file that has forwards, so with several config files the last one
	 * decides how a missing forward is reported; each forward keeps the mode of its own file.
	 */
	private boolean staticLoadForwardMapping=false;
	/** Names of forwards whose value in forwardMap is loaded page text rather than a path. */
	private HashSet staticForwardNames = new HashSet();
	/** 页面编码及输出的内容类型(WebfasterLoader的Encoding/ContentType参数) */
	private String encoding="GBK";
	/**
	 * Both values have to be kept in step by the caller; isXmlOutput looks only at contentType.
	 */
	private String contentType="text/html; charset=GBK";
	/**
	 * 初始化处理管理器
	 */
	public WebfasterConfigManager(String rootPath) {
		handlerMap = new HashMap();
		forwardMap = new HashMap();
		actionMap = new HashMap();

		this.rootPath = rootPath;
	}
	/**
	 * 检查Webfaster配置文件,是否存在完整性问题
	 */
	private void checkIntegrity(){
		LogMgr.debug(this.getClass(),"正在检测Webfaster配置的完整性...");
		//判断是否所有Action都配置了正确的Handler
		Iterator it = actionMap.keySet().iterator();
		ActionMapping tempActionMapping;
		// Only logs at debug level; no mapping is removed and no exception is raised for a broken
		// reference.
		while(it.hasNext()){
			tempActionMapping = (ActionMapping)this.getActionMapping((String)it.next());
			//判断Handler
			if(!StringUtil.isNullString(tempActionMapping.getHandler())&&!this.existHandler(tempActionMapping.getHandler())){
				LogMgr.debug(this.getClass(),"    无法在handler-mappings中找到action["+tempActionMapping.getName()+"]对应的handler["+tempActionMapping.getHandler()+"]!");
			}
			//判断SuccessForward
			if(!StringUtil.isNullString(tempActionMapping.getSuccessForward())&&!this.existForward(tempActionMapping.getSuccessForward())){
				LogMgr.debug(this.getClass(),"    无法在forward-mappings中找到action["+tempActionMapping.getName()+"]对应的success-forward["+tempActionMapping.getSuccessForward()+"]!");
			}
			//判断FailForward
			if(!StringUtil.isNullString(tempActionMapping.getFailForward())&&!this.existForward(tempActionMapping.getFailForward())){
				LogMgr.debug(this.getClass(),"    无法在forward-mappings中找到action["+tempActionMapping.getName()+"]对应的fail-forward["+tempActionMapping.getFailForward()+"]!");
			}
		}
	}
	/**
	 * Puts the webfaster_action.js script tag in front of pages that call any of the four
	 * webfaster functions; for example, a page containing "webfaster.SendRequest(" but not
	 * "webfaster_action.js" gets the tag, and a page that already names the file is left alone, so
	 * the header is never added twice.
	 */
	private static String addScriptHeader(String htmlModString){
		String headerModString="webfaster_action.js";
		if((htmlModString.indexOf("webfaster.ExecuteTask")!=-1||htmlModString.indexOf("webfaster.ExecuteSql")!=-1||htmlModString.indexOf("webfaster.ExecuteLogic")!=-1||htmlModString.indexOf("webfaster.SendRequest")!=-1)&&!containsText(htmlModString,headerModString)){
			htmlModString="\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName="+headerModString+"\"></script>\r\n"+htmlModString;
		}
		return htmlModString;
	}
	private static boolean containsText(String oldText,String newText){
		if(oldText.indexOf(newText)==-1){return false;}
		return true;
	}
	/**
	 * Each W:SQL element, markup included, is replaced by the encrypted form of its inner text;
	 * without such elements the input comes back unchanged.
	 */
	public static String encryptWebfasterSql(String forwardHtmlModString){
		String resultString=forwardHtmlModString;
		XmlNode[] xmlNodes;
		if((xmlNodes=XmlUtil.getElementNodeList(resultString, "W:SQL"))!=null){
			for(int i=0;i<xmlNodes.length;i++){
				resultString=StringUtil.replaceStr(resultString,xmlNodes[i].getNodeStr(),WebfasterActionLogicHandler.encryptSql(xmlNodes[i].getValueStr()));
			}
		}else{
			return resultString;
		}
		return resultString;
	}
	/**
	 * 判断是否存在该Action
	 */
	public boolean existAction(String path) {
		// Callers must pass the normalized path with the ".webfaster" suffix, as that is how
		// initializeConfig stores keys.
		if (actionMap == null || !actionMap.containsKey(path)) {
			return false;
		}
		return true;
	}
	/**
	 * 判断是否存在该Forward
	 */
	public boolean existForward(String name){
		if(forwardMap==null||!forwardMap.containsKey(name)){
			return false;
		}
		return true;
	}
	/**
	 * 判断是否存在处理器名称
	 */
	public boolean existHandler(String handerName){
		if(handlerMap==null||!handlerMap.containsKey(handerName)){
			return false;
		}
		return true;
	}
	/**
	 * 获取Action控制对象
	 */
	public IActionHandler getActionHandlerObject(String className) {
		// Despite the parameter name, the key is the handler's name attribute from the config, not
		// its class name.
		return (IActionHandler) handlerMap.get(className);
	}
	/**
	 * 获取Mapping
	 */
	public ActionMapping getActionMapping(String path) {
		return (ActionMapping) actionMap.get(path);
	}

	/**
	 * Returns the field itself, so changes made by the caller affect this manager.
	 */
	public ArrayList getCommonPassSessionAttributeList() {
		return commonPassSessionAttributeList;
	}
	public String getForwardHtmlModString(String forwardKey){
		String resultString="";
		// Static forwards return stored text; when the last file set static-load and the key is
		// unknown, the map lookup yields null. Every other key is reread from disk on each call,
		// and an unknown key then hands null to readForwardPathFile.
		if(staticForwardNames.contains(forwardKey)||(this.isStaticLoadForwardMapping()&&!forwardMap.containsKey(forwardKey))){
			resultString=(String)forwardMap.get(forwardKey);
		}else{
			resultString=readForwardPathFile((String)forwardMap.get(forwardKey));
		}
		return resultString;
	}
	/**
	 * 初始化配置信息
	 */
	public void initialize(){
		String configFilePath=this.rootPath+CONFIG_FILE_PATH;
		// The single file takes precedence; the folder is only a fallback.
		if(FileUtil.exists(configFilePath)){
			initializeConfig(configFilePath);
		}else{
			 String configFolderPath=this.rootPath+"/WEB-INF/webfaster-config/";
			 File configFolder=new File(configFolderPath);
			 if(!configFolder.exists()){
			 	LogMgr.debug(this.getClass(),"WebfasterConfig文件夹["+configFolderPath+"]不存在,拒绝初始化!");
			 	// Returning here also skips checkIntegrity.
			 	return;
			 }
			 this.initializePath(configFolderPath);
		}
		// Runs after every file is loaded so references across files can resolve.
		this.checkIntegrity();
	}
	/**
	 * 初始化配置信息
	 */
	public void initializeConfig(String configFilePath) {
		// Non-xml files are skipped silently, which lets the config folder hold other files.
		if(!FileUtil.isValidExtendName(configFilePath,"xml")) return;
		LogMgr.debug(this.getClass(),"正在初试化Webfaster配置文件["+configFilePath+"]...");

		String configFileString=FileUtil.readFile(configFilePath);
		XmlNode nodeString=null;
		XmlNode[] xmlNodes=null;
		IActionHandler iActionHandler=null;

		//初始化common-config
		XmlNode xmlNode=null;
		if((xmlNode=XmlUtil.getFirstElementNode(configFileString,"common-config"))!=null){
			if((nodeString=XmlUtil.getFirstElementNode(xmlNode.getValueStr(),"passed-session-attribute-list"))!=null){
				// The value is unescaped from XML before being split on commas.
				commonPassSessionAttributeList=SysUtil.translateStringToArrayList(StringUtil.toUnEncodedXml(nodeString.getValueStr()),",");
			}
			if((nodeString=XmlUtil.getFirstElementNode(xmlNode.getValueStr(),"debug"))!=null){
				this.debug=SysUtil.getBoolean(nodeString.getValueStr());
			}
		}
		//初始化Handler
		if((xmlNodes=XmlUtil.getElementNodeList(configFileString,"handler"))!=null){
			LogMgr.debug(this.getClass(),"正在装载handler...");
			for(int i=0;i<xmlNodes.length;i++){
				String name=xmlNodes[i].getAttribute("name");
				String type=xmlNodes[i].getAttribute("type");
				iActionHandler=null;
				try {
					// The type must be a class with a public no-argument constructor that
					// implements IActionHandler.
					iActionHandler=(IActionHandler)Class.forName(type).newInstance();
				} catch (Exception e) {
					LogMgr.error(this.getClass(),"    Handler[name:"+name+",type:"+type+"]创建失败!错误为["+e.getMessage()+"]!");
					e.printStackTrace();
					// One failed handler aborts the rest of this file: later handlers and all
					// forwards and actions in it are not loaded, while handlers already put stay.
					return;
				}
				if(this.handlerMap.containsKey(name)){
					LogMgr.debug(this.getClass(),"严重警告::系统发现HandlerName["+name+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
				}
				this.handlerMap.put(name,iActionHandler);
				LogMgr.debug(this.getClass(),"    handler[name:"+name+",type:"+type+"]装载成功!");
			}
		}

		//初始化Forward
		if((xmlNodes=XmlUtil.getElementNodeList(configFileString,"forward"))!=null){
			LogMgr.debug(this.getClass(),"正在装载forward...");
			xmlNode=XmlUtil.getFirstElementNode(configFileString,"forward-mappings");
			// The static-load attribute of the first forward-mappings element applies to every
			// forward in this file.
			this.staticLoadForwardMapping=SysUtil.getBoolean(xmlNode.getAttribute("static-load"));
			for(int i=0;i<xmlNodes.length;i++){
				String name=xmlNodes[i].getAttribute("name");
				String path=xmlNodes[i].getAttribute("path");


				if(this.forwardMap.containsKey(name)){
					LogMgr.debug(this.getClass(),"严重警告::系统发现ForwardName["+name+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
				}
				if(this.isStaticLoadForwardMapping()){
					try {
						// Static mode reads and translates the page now; if that throws, the map
						// and staticForwardNames keep any earlier entry for this name.
						this.forwardMap.put(name,readForwardPathFile(path));
						this.staticForwardNames.add(name);
						LogMgr.debug(this.getClass(),"    forward[name:"+name+",path:"+path+"]静态装载成功!");
					} catch (Exception e) {
						LogMgr.error(this.getClass(),"    forward[name:"+name+",path:"+path+"]装载失败!错误为["+e.getMessage()+"]!");
						LogMgr.getLog(this.getClass()).error("    forward[name:"+name+",path:"+path+"]装载失败!错误为["+e.getMessage()+"]!",e);
						e.printStackTrace();
					}
				}else{
					LogMgr.debug(this.getClass(),"    forward[name:"+name+",path:"+path+"]动态装载成功!");
					this.forwardMap.put(name,path);
					// A name loaded statically by an earlier file becomes path-based again, so
					// getForwardHtmlModString reads it from disk.
					this.staticForwardNames.remove(name);
				}
			}
		}


		//初始化Action
		if((xmlNodes=XmlUtil.getElementNodeList(configFileString,"action"))!=null){
			LogMgr.debug(this.getClass(),"正在装载action...");
			for(int i=0;i<xmlNodes.length;i++){
				ActionMapping actionMapping=new ActionMapping();
				actionMapping.setName(xmlNodes[i].getAttribute("name"));
				String pathString=xmlNodes[i].getAttribute("path");
				// For example, path "/user/save" is stored as "/user/save.webfaster".
				if(!pathString.endsWith(".webfaster")){
					LogMgr.debug(this.getClass(),"    action["+actionMapping.getName()+"]的path["+pathString+"]格式非法,被格式化为["+pathString+".webfaster]!");
					pathString+=".webfaster";
				}
				actionMapping.setPath(pathString);
				actionMapping.setHandler(xmlNodes[i].getAttribute("handler"));
				actionMapping.setScope(xmlNodes[i].getAttribute("scope"));
				actionMapping.setSuccessForward(xmlNodes[i].getAttribute("success-forward"));
				actionMapping.setFailForward(xmlNodes[i].getAttribute("fail-forward"));
				actionMapping.setSuccessAction(xmlNodes[i].getAttribute("success-action"));
				actionMapping.setFailAction(xmlNodes[i].getAttribute("fail-action"));
				String saveAttributeForward=xmlNodes[i].getAttribute("save-attribute-forward");
				// Both flags default to true when the attribute is missing or empty.
				if(StringUtil.isNullString(saveAttributeForward)){
					actionMapping.setSaveAttributeForward(true);
				}else{
					actionMapping.setSaveAttributeForward(SysUtil.getBoolean(saveAttributeForward));
				}
				String showWaitingForward=xmlNodes[i].getAttribute("show-waiting-forward");
				if(StringUtil.isNullString(showWaitingForward)){
					actionMapping.setShowWaitingForward(true);
				}else{
					actionMapping.setShowWaitingForward(SysUtil.getBoolean(showWaitingForward));
				}
				actionMapping.setPassedSessionAttributeList(SysUtil.translateStringToArrayList(xmlNodes[i].getAttribute("passed-session-attribute-list"),","));
				actionMapping.setSaveRequestToSessionAttributeList(SysUtil.translateStringToArrayList(xmlNodes[i].getAttribute("save-request-to-session-attribute-list"),","));
				actionMapping.setSaveResponseToSessionAttributeList(SysUtil.translateStringToArrayList(xmlNodes[i].getAttribute("save-response-to-session-attribute-list"),","));

				HashMap paramMap=new HashMap();
				XmlNode[] paramNodes;
				if((paramNodes=XmlUtil.getElementNodeList(xmlNodes[i].getValueStr(),"param"))!=null){
					for(int j=0;j<paramNodes.length;j++){
						// Param elements come from this action's body; for a repeated name the
						// last value wins.
						paramMap.put(paramNodes[j].getAttribute("name"),paramNodes[j].getAttribute("value"));
					}
				}
				actionMapping.setParamMap(paramMap);

				// Duplicates are detected after normalization, so "/a" and "/a.webfaster" collide.
				if(this.actionMap.containsKey(actionMapping.getPath())){
					LogMgr.debug(this.getClass(),"严重警告::系统发现ActionPath["+actionMapping.getPath()+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
				}
				this.actionMap.put(actionMapping.getPath(),actionMapping);
				LogMgr.debug(this.getClass(),"    action[name:"+actionMapping.getName()+",path:"+actionMapping.getPath()+",handler:"+actionMapping.getHandler()+",scope:"+actionMapping.getScope()+",success-forward:"+actionMapping.getSuccessForward()+",fail-forward:"+actionMapping.getFailForward()+",param:"+actionMapping.getParamMap()+"]装载成功!");
			}
		}
		LogMgr.debug(this.getClass(),"初试化Webfaster配置文件["+configFilePath+"]完成!");
	}
	public void initializePath(String configFolderPath){
		LogMgr.debug(this.getClass(),"    正在初始化文件夹["+configFolderPath+"]下的Webfaster配置文件...");
		File configFolder=new File(configFolderPath);
		String[] fileList=configFolder.list();
		// The order of File.list is not specified, and it decides which file wins when keys
		// repeat.
		for(int i=0;i<fileList.length;i++){
			try{
				// Names are appended directly, so configFolderPath must end with "/"; the
				// recursive call adds it.
				File tempFile=new File(configFolderPath+fileList[i]);
				if(tempFile.isDirectory()){
					this.initializePath(configFolderPath+fileList[i]+"/");
				}else{
					this.initializeConfig(configFolderPath+fileList[i]);
				}
			}catch(Exception e){
				// An exception from one file is logged, and the remaining files are still loaded.
				LogMgr.debug(this.getClass(),"WebfasterConfig文件["+configFolderPath+fileList[i]+"]读取失败!");
				e.printStackTrace();
			}
		}

	}
	public boolean isDebug() {
		return debug;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	/** 输出为XML时不附加页面元素自动填写的脚本 */
	public boolean isXmlOutput() {
		// A substring test: "text/xml; charset=GBK" gives true and the default "text/html;
		// charset=GBK" gives false.
		return contentType.indexOf("xml")!=-1;
	}
	public boolean isStaticLoadForwardMapping() {
		return staticLoadForwardMapping;
	}

	public static void main(String[] args){

	}


	public String readForwardPathFile(String path){
		// An empty path gives "" without touching the disk.
		if(StringUtil.isNullString(path)) return "";
		String resultString="";
		// No separator is added, so path must begin with "/" for the result to land under
		// rootPath.
		String forwardPath=this.rootPath+path;
		//read file
		resultString=FileUtil.readFile(forwardPath);

		//translate
		return(translateContent(resultString));
	}
	/**
	 * The order is fixed: the script header is added, includes are expanded, the script is
	 * translated, then SQL is encrypted. Each included file goes through the full translation
	 * itself before it is spliced in.
	 */
	public String translateContent(String htmlModString){
		String resultString=htmlModString;
		resultString=addScriptHeader(resultString);
		XmlNode[] xmlNodes;
		if((xmlNodes=XmlUtil.getElementNodeList(resultString, includeTagName))!=null){
			for(int i=0;i<xmlNodes.length;i++){
				String includePath=xmlNodes[i].getAttribute("path");
				resultString=StringUtil.replaceStr(resultString,xmlNodes[i].getNodeStr(),readForwardPathFile(includePath));
			}
		}
		//script
		resultString=WebfasterScriptParser.translateWebfasterScript(resultString);
		//webfastersql
		resultString=encryptWebfasterSql(resultString);
		return resultString;
	}

}
