/*
 * Plug-in that loads the UDDIClient singleton from UDDIClient.xml under the configured path and
 * publishes it in AppEnv under the key "UDDIClient". changeConfigFile reinitializes and
 * republishes it from a given file, and unload clears it.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.client;

import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IUnloadPlugin;

import java.util.HashMap;

public class UDDIClientLoader extends AbstractAppPlugIn implements IUnloadPlugin {
    public UDDIClientLoader() {
        super();
    }

    public boolean load(HashMap params) {
        String uddiClientXmlFile = AppEnv.getConfigFilePath() + "UDDIClient.xml";
        this.setConfigFilePath("UDDIClient.xml");
        UDDIClient.getInstance().initFromConfigFile(uddiClientXmlFile);
        AppEnv.setObject("UDDIClient", UDDIClient.getInstance());
        return true;
    }

    public void changeConfigFile(String configFileName) {
        // The file name is passed through unchanged, unlike load, which prefixes AppEnv's config
        // path.
        UDDIClient.getInstance().initFromConfigFile(configFileName);
        AppEnv.setObject("UDDIClient", UDDIClient.getInstance());
    }

    public void unload() {
        UDDIClient.getInstance().clear();
    }
}
