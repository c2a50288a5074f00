/*
 * Castor field handler that moves the actions element between XML and a CommandConfig: getValue
 * reads it, setValue stores it, and newInstance supplies an empty Actions for the unmarshaller to
 * fill.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

final class ActionsFieldHandler
extends XMLFieldHandler
{
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandConfig config = (CommandConfig)object;
    return config.getActions();
  }
  
  public Object newInstance(Object parent)
  {
    return new Actions();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandConfig config = (CommandConfig)object;
      config.setActions((Actions)value);
    }
    catch (Exception e)
    {
      // A failed cast or setter call is rethrown as IllegalStateException.
      throw new IllegalStateException(e.toString());
    }
  }
}
