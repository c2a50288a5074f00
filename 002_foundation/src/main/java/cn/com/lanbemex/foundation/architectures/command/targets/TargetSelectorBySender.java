/*
 * Picks a target name for a command from its 'sender' input. It uses a prefix table loaded once
 * from TargerSelector.properties in the configuration directory and then kept in prop for later
 * calls.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.Iterator;
import java.util.Properties;

public class TargetSelectorBySender implements ITargetSelector {
    private Properties prop = null;

    public TargetSelectorBySender() {
    }

    @Override
    public String selectTarget(BaseCommand baseCommand) {
        String nsrsbh = (String) baseCommand.getClientCommand().getInputObject("sender");
        String fileName = AppEnv.getConfigFilePath() + "TargerSelector.properties";

        try {
            if (prop == null)
                prop = SysUtil.getPropFromFile(fileName);

            // Properties iterates in hash order, not file order. If several keys are prefixes of
            // one sender, for example '32' and '3201' for '3201001', which value wins is not
            // fixed.
            for (Iterator i = prop.keySet().iterator(); i.hasNext();) {

                Object key = i.next();
                Object value = prop.get(key);

                if (nsrsbh.startsWith((String) key)) {
                    return (String) value;
                }
            }
            LogMgr.debug(getClass(), "没有找到NSRSBH[" + nsrsbh + "]对应的TARGET!");
            // An empty string means that no target was found. The same value is returned when any
            // exception is caught, including the one a null sender causes.
            return "";
        } catch (Exception ex) {
            LogMgr.debug(getClass(), ex.getMessage());
            ex.printStackTrace();
            return "";
        }
    }
}
