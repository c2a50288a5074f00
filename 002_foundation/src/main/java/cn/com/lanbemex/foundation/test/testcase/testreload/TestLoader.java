/*
 * Plug-in whose load starts 50 TestThread instances and reports success; its unload and
 * config-file hooks do nothing.
 */
package cn.com.lanbemex.foundation.test.testcase.testreload;

import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.IUnloadPlugin;

import java.util.HashMap;

public class TestLoader extends AbstractAppPlugIn implements IUnloadPlugin
{
    @Override
    public void unload()
    {

    }

    @Override
    public void changeConfigFile(String configFileName)
    {

    }

    @Override
    public boolean load(HashMap paramMap)
    {
        // The started threads are not stored anywhere, so this class holds no reference to them
        // after load returns.
        for(int i = 0; i < 50; i++)
            new TestThread().start();
        return true;
    }

}
