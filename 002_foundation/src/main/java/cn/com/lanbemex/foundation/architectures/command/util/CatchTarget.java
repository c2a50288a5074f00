/*
 * Builds target objects by reflection from the configuration that ConfigReader has loaded.
 * getTarget looks up the Target entry by name and copies each tfield name/content pair into a
 * Properties. It then loads the class named by the "type" field and calls its public constructor
 * that takes a single Properties. Any failure along the way is printed and turns into a null
 * result: an unknown name, no "type", no such constructor, a constructor that throws, or a class
 * that is not an IBaseTarget. The singleton keeps no state between calls.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield;
import cn.com.lanbemex.foundation.architectures.command.targets.IBaseTarget;

import java.lang.reflect.Constructor;
import java.util.Properties;

public class CatchTarget
{
    /**
     * Lazily created by getInstance; the instance itself holds no fields.
     */
    private static CatchTarget instance = null;

    protected CatchTarget()
    {
    }

    /**
     * @return instance
     */
    public static CatchTarget getInstance()
    {
        if (instance == null)
            synchronized (CatchTarget.class)
            {
                instance = new CatchTarget();
            }
        return instance;
    }

    /**
     * Builds the target configured under the given name via its
     * (Properties) constructor.
     *
     * @param targetName String
     * @return target, or null on failure
     */
    public IBaseTarget getTarget(String targetName)
    {
        IBaseTarget target = null;

        try
        {
            if (target == null)
            {
                String type = null;
                String name = null;
                String contextFactory = null;
                String url = null;
                String lookupName = null;
                String remote = null;

                Properties properties = new Properties();

                // Null for an unconfigured name; the getTfield call below then throws, and the
                // catch returns null.
                Target targetConfig = ConfigReader.getTargetSetting(targetName);

                Tfield[] fields = targetConfig.getTfield();

                // A repeated field name overwrites the earlier one, both in the local variable and
                // in properties. With two "url" fields, the last one wins.
                for (int i = 0; i < fields.length; i++)
                {

                    if (fields[i].getName().equals("type"))
                    {
                        type = fields[i].getContent();
                    }
                    if (fields[i].getName().equals("contextFactory"))
                    {
                        contextFactory = fields[i].getContent();
                    }
                    if (fields[i].getName().equals("url"))
                    {
                        url = fields[i].getContent();
                    }
                    if (fields[i].getName().equals("lookupName"))
                    {
                        lookupName = fields[i].getContent();
                    }
                    if (fields[i].getName().equals("remote"))
                    {
                        remote = fields[i].getContent();
                    }

                    // Every field goes to the constructor, including "type" itself.
                    properties.setProperty(fields[i].getName(), fields[i].getContent());
                }

                // With contextFactory present, url, lookupName and remote must also be configured,
                // because Properties rejects a null value with NullPointerException, which makes
                // getTarget return null.
                if (contextFactory != null)
                {
                    properties.setProperty("contextFactoroy", contextFactory);
                    properties.setProperty("url", url);
                    properties.setProperty("lookupName", lookupName);
                    properties.setProperty("remote", remote);
                }

                // With no "type" field, forName(null) throws and the result is null.
                Class targetClass = Class.forName(type);

                Class[] partypes = new Class[1];

                // The parameter type is exactly Properties, so getConstructor only finds a public
                // constructor declared with Properties and not with a supertype such as Map.
                partypes[0] = (new Properties()).getClass();

                Constructor constructor = targetClass.getConstructor(partypes);

                Object[] arglist = new Object[1];

                arglist[0] = properties;

                // A class that does not implement IBaseTarget fails here with ClassCastException,
                // and the method returns null.
                target = (IBaseTarget) constructor.newInstance(arglist);
            }

            return target;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }
}
