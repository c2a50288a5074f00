/*
 * Chooses a target name by matching the command's "sender" input against key prefixes from
 * TargerSelector.properties in the configuration directory. The file is read on first use and then
 * kept in the field for the life of the selector.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.Iterator;
import java.util.Properties;

/**
 * 按消息发送方的纳税人识别号，为消息选择处理目标。
 *
 */
public class TargetSelectorBySender implements ITargetSelector {

    //执行Command目标与名称
    private Properties targetProperties=null;

	/**
	* 挑选出某种Command要执行的Target
	*
	* @param command 要执行的Command
	*
	* @return 要执行的Target名称
	*/
	public String selectTarget(BaseCommand command) {
		String nsrsbh=(String)command.getClientCommand().getInputObject("sender");  //消息发送方的纳税人识别号
		String targetConfFile=AppEnv.getConfigFilePath()+"TargerSelector.properties";

		try{
		    // A failed load leaves the field null, so the next call tries the file again.
		    if (targetProperties==null){
		        targetProperties= SysUtil.getPropFromFile(targetConfFile);
		    }
		    // Properties keys come in hash order, so when two keys are both prefixes of the sender
		    // (say 11 and 110), either one may win.
		    for (Iterator i=targetProperties.keySet().iterator();i.hasNext();){
		        String key=(String)i.next();
		        String value=(String)targetProperties.get(key);
		        if (nsrsbh.startsWith(key)){
		            return value;
		        }
		    }
		    // An empty name is returned when no key matches or when anything fails, such as a
		    // missing sender, which throws NullPointerException at startsWith.
		    LogMgr.debug(this.getClass(),"没有找到NSRSBH["+nsrsbh+"]对应的TARGET!");
	    return "";
	    }
	    catch(Exception e){
            LogMgr.debug(this.getClass(),e.getMessage());
		    e.printStackTrace();
	        return "";
	    }
	}
}
