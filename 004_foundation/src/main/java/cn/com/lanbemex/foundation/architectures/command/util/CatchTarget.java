/*
 * Builds target objects from configuration. getTarget reads the fields of the named target through
 * ConfigReader and copies every field into a Properties object. It then loads the class named by
 * the type field and calls that class's public constructor taking a single Properties, so each
 * call yields a new instance. Any failure is printed and turned into a null result, which
 * CommandExecutor reports as an unconfigured or uncreatable target.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield;
import cn.com.lanbemex.foundation.architectures.command.targets.IBaseTarget;

import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * 用于实现Target创建的单态类
 *
 */
public class CatchTarget {

	private static CatchTarget instance=null;

	/**
	* 单态类的构造函数
	*/

	protected CatchTarget(){}

	/**
	 * 反回单态类的唯一实例
	 *
	 * @return 唯一实例
	 * */

	public static CatchTarget getInstance(){
//		if instance = null 时才去创建一个单态实例，因而可以尽可能减少方法的同步次数
		if (instance==null){
//    同步的方法级别是类级别的
			synchronized(CatchTarget.class){
				instance=new CatchTarget();
			}
		}
		return instance;
	}

	/**
	 * 反回调用目标的实例，每次调用都会创建新的Target对象。
	 *
	 * @param targetName Target的名称。
	 * @return IBaseTarget 与targetName对应的Target，创建失败时返回null。
	 * */
	public IBaseTarget getTarget(String targetName){

//		由ConfigReader 读取配置文件，得到Targer类型的标识对象Target。

		IBaseTarget target=null;
		try{
			if (target==null){
				Target targetSetting = null;
				String classname=null;
				String username=null;
				String lookup_name=null;
				String password=null;
				String providerURL=null;
				String context_factory=null;
				Object remote=null;
				Properties targetProperties = new Properties();
				targetSetting = ConfigReader.getTargetSetting(targetName);
				Tfield[] tfield = targetSetting.getTfield();
				
				// Repeated field names overwrite earlier ones, both in the local variables and in
				// the Properties.
				for (int j=0;j<tfield.length;j++){
					if (tfield[j].getName().equals("type")){
							classname = tfield[j].getContent();

						
					}
					if (tfield[j].getName().equals("contextFactory")){
								context_factory = tfield[j].getContent();

							
					}
					if (tfield[j].getName().equals("url")){
							 providerURL = tfield[j].getContent();

						
					}
					if (tfield[j].getName().equals("lookupName")){
							lookup_name = tfield[j].getContent();

						
					}				
					if (tfield[j].getName().equals("remote")){
							remote = tfield[j].getContent();

					}

					targetProperties.setProperty(tfield[j].getName(), tfield[j].getContent());
				}
				
				// When a contextFactory field exists, its value is also stored under
				// contextFactoroy, and url, lookupName and remote are written again.
				// Properties.setProperty rejects null values, so those three fields must be
				// present too, or the exception makes getTarget return null.
				if (context_factory!=null){
					targetProperties.setProperty("contextFactoroy",context_factory);
					targetProperties.setProperty("url",providerURL);
					targetProperties.setProperty("lookupName",lookup_name);
					targetProperties.setProperty("remote",(String)remote);
				}
				 
					 
			// 通过反射创建Target的实例
			
				Class class1 = Class.forName(classname);
				// A missing type field leaves classname null and Class.forName throws. A class
				// without a public Properties constructor, or one not implementing IBaseTarget,
				// also fails. In each case the method returns null.
				Class[] argc = new Class[1];
				argc[0] = (new Properties()).getClass();
				Constructor ctor = class1.getConstructor(argc);
				Object[] args = new Object[1];
				args[0]= targetProperties;
				target=(IBaseTarget)ctor.newInstance(args);	
			} 
			return target;				
		}catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
