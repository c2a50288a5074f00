/*
 * Castor field handler for the targets element of a CommandConfig: getValue and setValue go
 * through its targets accessors, and newInstance gives the unmarshaller an empty Targets to fill.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

final class TargetsFieldHandler
extends XMLFieldHandler
{
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandConfig config = (CommandConfig)object;
    return config.getTargets();
  }
  
  public Object newInstance(Object parent)
  {
    return new Targets();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandConfig config = (CommandConfig)object;
      config.setTargets((Targets)value);
    }
    catch (Exception e)
    {
      // A failed cast or setter call surfaces as IllegalStateException.
      throw new IllegalStateException(e.toString());
    }
  }
}
