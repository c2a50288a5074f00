/*
 * Castor field handler for the commands element of a CommandConfig; it behaves like
 * CommandsFieldHandler but holds the descriptor it was built for, and CommandConfigDescriptor
 * registers CommandsFieldHandler instead.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

class CommandsHandler
extends XMLFieldHandler
{
  private final CommandConfigDescriptor owner;
  
  CommandsHandler(CommandConfigDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandConfig target = (CommandConfig)object;
    return target.getCommands();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandConfig target = (CommandConfig)object;
      // A value that is not a Commands fails the cast and is rethrown as IllegalStateException.
      target.setCommands((Commands)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
  
  public Object newInstance(Object parent)
  {
    return new Commands();
  }
}
