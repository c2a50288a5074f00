package cn.com.lanbemex.foundation.action;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action的管理者。<br>
 * 用于装载和查看Action的配置信息。<br>
 */

public class ActionControler {
	
	private static final String CONFIG_FILE_NAME = "ActionConfig.xml";
	
	private static String configPath = null;
	
	private static HashMap actionMap = null;
	
	private static ActionControler instance = null;

	/**
	 * 构造函数。
	 * @param path String
	 */
	public ActionControler(String path) {
		super();
		// The action map is static, so each new instance discards every action loaded by a
		// previous one.
		actionMap = new HashMap();
		if(path == null) {
			// With no path given, ActionConfig.xml must sit next to this class on the classpath,
			// or getResource yields null.
			try {
				configPath = new File(getClass().getResource(CONFIG_FILE_NAME).toURI()).getPath();
			} catch (Exception e) {
				configPath = getClass().getResource(CONFIG_FILE_NAME).getPath();
			}
		}else {
			configPath = path;
		}
		loadConfig();
	}
	
	/**
	 * 加载全部的配置文件。
	 */
	private void loadConfig() {
		
		File file = new File(configPath);
		// A missing path leaves the map empty and raises no error.
		if (!file.exists())
			return;
		if (file.isDirectory()) {
			// Every file in the directory is read, and loadConfigFile skips names without an xml
			// extension; subdirectories are not descended into.
			String names[] = file.list();
			for (int i = 0; i < names.length; i++) {
				// formatFilePath is relied on to end the directory path with a separator before
				// the file name is appended.
				String filePath = new StringBuffer(String.valueOf(FileUtil.formatFilePath(configPath))).append(names[i]).toString();
				loadConfigFile(filePath);
			}
		} else
			loadConfigFile(configPath);
	}

	/**
	 * 装载一个文件。
	 * @param path String
	 */
	private void loadConfigFile(String path) {
		
		if (!FileUtil.isValidExtendName(path, "xml"))
			return;
		String configString = FileUtil.readFile(path);
		if (StringUtil.isNullString(configString))
			return;
		/* 分析ACTION */
		ActionElement _act = null;
		XmlNode[] _actionNode = null;
		XmlNode[] _executorNode = null;
		XmlNode[] _preconditionNode = null;
		ArrayList _executorList = null;
		HashMap _executorMap = null;
		ArrayList _preconditionList = null;
		String _string1 = null;
		String _string2 = null;
		if ((_actionNode = XmlUtil.getElementNodeList(configString,"ACTION")) != null) {
			for(int _i=0;_i<_actionNode.length;_i++) {
				_act = new ActionElement();
				_act.setAttributeMap(_actionNode[_i].getAttributeMap());
				_string1 = _actionNode[_i].getValueStr();
				/*
				 * 分析EXECUTOR
				 */
				if((_executorNode = XmlUtil.getElementNodeList(_string1,"EXECUTOR")) != null) {
					_executorMap = new HashMap();
					for(int _j=0;_j<_executorNode.length;_j++) {
						ActionExecutorElement _actEx = new ActionExecutorElement();
						_string2 = _executorNode[_j].getValueStr();
						// Each EXECUTOR node is removed from the action text so the later NAME and
						// DESCRIPTION lookups find the action's own tags, not an executor's.
						_string1 = StringUtil.deleteStr(_string1,_executorNode[_j].getNodeStr());
						/* 分析PRECONDITION */
						if((_preconditionNode = XmlUtil.getElementNodeList(_string2,"PRECONDITION")) != null) {
							_preconditionList = new ArrayList();
							for(int _m=0;_m<_preconditionNode.length;_m++) {
								String _str = _preconditionNode[_m].getValueStr();
								// The PRECONDITION node is cut out of the executor text for the
								// same reason, so the executor's NAME is not taken from a
								// precondition.
								_string2 = StringUtil.deleteStr(_string2,_preconditionNode[_m].getNodeStr() );
								/*
								 * 添加一个precondition元素
								 */
								ActionPreconditionElement _actPre = new ActionPreconditionElement();
								_actPre.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_str,"NAME").getValueStr()));
								_actPre.setType(_preconditionNode[_m].getAttribute("type") );
								_actPre.setValue(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_str,"VALUE").getValueStr()));
								_actPre.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_str,"DESCRIPTION").getValueStr()));
								_preconditionList.add(_actPre);								
							}
							_actEx.setPreconditionList(_preconditionList);
						}
						
						/* 增加一个executor元素 */
						_actEx.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string2,"NAME").getValueStr()));
						_actEx.setType(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string2,"TYPE").getValueStr()) );
						_actEx.setPoolName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string2,"POOL_NAME").getValueStr()) );
						_actEx.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string2,"DESCRIPTION").getValueStr()) );
						// NEXT_EXECUTOR is looked up twice and must be present; its success and
						// fail attributes are comma-separated names, e.g. "a,b" gives two entries.
						_actEx.setSuccessExecutorList(SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(_string2,"NEXT_EXECUTOR").getAttribute("success"),","));
						_actEx.setFailExecutorList(SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(_string2,"NEXT_EXECUTOR").getAttribute("fail"),","));
						_executorMap.put(_actEx.getName(),_actEx);
					}
					_act.setExecutorMap(_executorMap);
				}
				
				/* END 分析EXECUTOR */
				_act.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string1,"NAME").getValueStr()));
				// Only the text "true", in any case, makes the action blocking; any other value
				// means false.
				if(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string1,"BLOCK_RUN").getValueStr()).equalsIgnoreCase("true"))
					_act.setBlockRun(true);
				else
					_act.setBlockRun(false);
				
				_act.setVo(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string1,"VO").getValueStr()));
				_act.setVoUsePool(SysUtil.getBoolean(XmlUtil.getFirstElementNode(_string1,"VO").getAttribute("use_pool")));
				_act.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string1,"DESCRIPTION").getValueStr()));
				_act.setStartExecutorList(SysUtil.translateStringToArrayList(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(_string1,"START_EXECUTOR").getValueStr()),","));
				
				// Action names are unique across all loaded files; a later duplicate replaces the
				// earlier one and is only logged.
				if(actionMap.containsKey(_act.getName())) {
					LogMgr.debug(
						getClass(),
						new StringBuffer("严重警告::系统发现ActionName[")
							.append(_act.getName())
							.append("]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!").toString()
					);
				}
				actionMap.put(_act.getName(),_act);
			}
		}
		
	}
	/**
	 * 根据指定的ActionName以及用户输入的VO执行一个Action，并返回执行结果
	 * 
	 * @return ActionExecuteResult
	 * @param actionName String
	 * @param vo BaseVO
	 */
	public ActionExecuteResult executeAction(String actionName,BaseVO vo) {
		ActionExecuteResult _aer = new ActionExecuteResult();
		ActionElement _ae = (ActionElement)actionMap.get(actionName);
		// An unknown action name gives a failed result with no message.
		if(_ae == null) {
			_aer.setSuccess(false);
			return _aer;
		}
		// Both branches run the action the same way, synchronously on the calling thread.
		if(_ae.isBlockRun()) {
			return new ActionEngine((ActionElement)_ae,vo).executeAction();
		}else {
			return new ActionEngine((ActionElement)_ae,vo).executeAction();
		}
	}
	
	/**
	 * 根据指定的ActionName以及用户输入的requestDataMap执行一个Action，并返回执行结果
	 * 
	 * @return ActionExecuteResult
	 * @param actionName String
	 * @param requestDataMap HashMap
	 */
	public ActionExecuteResult executeAction(String actionName,HashMap requestDataMap) {
		ActionExecuteResult _aer = new ActionExecuteResult();
		ActionElement _ae = (ActionElement)actionMap.get(actionName);
		if(_ae == null) {
			_aer.setSuccess(false);
			return _aer;
		}
		if(_ae.isBlockRun()) {
			return new ActionEngine((ActionElement)_ae,requestDataMap).executeAction();
		}else {
			return new ActionEngine((ActionElement)_ae,requestDataMap).executeAction();
		}
	}
	
	/**
	 * 判断给定的Action是否存在。
	 * @param actionName String
	 * @return boolean
	 */
	public static boolean existAction(String actionName) {
		if(!ActionControler.isInited())
			return false;
		// False is returned until some instance has been created, even if the name would be
		// configured.
		if(actionMap == null || (!actionMap.containsKey(actionName))) {
			return false;
		}
		return true;
	}
	
	/**
	 * 根据给定的actionName返回ActionElement。
	 * @param actionName String
	 * @return ActionElement
	 */
	public ActionElement getActionElement(String actionName) {
		return (ActionElement)actionMap.get(actionName);
	}
	
	/**
	 * 返回ActionControler的instance。
	 * @return ActionControler
	 */
	public static ActionControler getInstance() {
		if(instance == null)
			return getInstance(null);
		else
			return instance;
	}
	
	/**
	 * 返回ActionControler的instance。
	 * @return ActionControler
	 */
	public static ActionControler getInstance(String path) {
		// Every call reloads the configuration and replaces the shared instance.
		instance = new ActionControler(path);
		return instance;
	}
	
	/**
	 * 测试某一个Action是否是同步执行。
	 * @param actionName String
	 * @return boolean
	 */
	public boolean isBlockRun(String actionName) {
		ActionElement _se = (ActionElement)(actionMap.get(actionName));
		// Throws NullPointerException when the action name is not configured.
		return _se.isBlockRun();
	}
	
	/**
	 * 判断ActionControler的instance是否已经初始化了。
	 * @return boolean
	 */
	public static boolean isInited() {
		if (instance == null)
			return false;
		else
			return true;
	}
	
	/**
	 * 测试代码。
	 * @param args String[]
	 */
	public static void main(String[] args) {
		boolean success = getInstance().executeAction("test",new HashMap()).isSuccess();
		System.out.println(success);
	}
	/**
	 * 依次执行多个Action。
	 * @param actionNameList ArrayList
	 * @param vo ArrayList
	 * @return ArrayList
	 */
	public ArrayList parallelExecuteActionList(ArrayList actionNameList,ArrayList vo) {
		
		// Despite the method name, actions run one after another on the calling thread.
		if(actionNameList == null || actionNameList.size() == 0)
			return null;
		
		int _length = actionNameList.size();
		
		ArrayList _returnList = new ArrayList();
		ActionElement _ae = null;
		BaseVO _vo = null;
		
		for(int _i=0;_i<_length;_i++) {
			// The two lists are matched by index, so vo must hold at least as many entries as
			// actionNameList; an unknown name yields a failed result for that slot.
			_ae = (ActionElement)(actionMap.get(actionNameList.get(_i)));
			_vo = (BaseVO)vo.get(_i);
			_returnList.add(new ActionEngine((ActionElement)_ae,_vo).executeAction());
		}
		return _returnList;
	}
	
}
