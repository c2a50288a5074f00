/*
 * Castor field handler for the commands element of a CommandConfig: getValue and setValue go
 * through its commands accessors, and newInstance hands the unmarshaller an empty Commands to
 * fill.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

final class CommandsFieldHandler
extends XMLFieldHandler
{
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandConfig config = (CommandConfig)object;
    return config.getCommands();
  }
  
  public Object newInstance(Object parent)
  {
    return new Commands();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandConfig config = (CommandConfig)object;
      config.setCommands((Commands)value);
    }
    catch (Exception e)
    {
      // A failed cast or setter call surfaces as IllegalStateException.
      throw new IllegalStateException(e.toString());
    }
  }
}
