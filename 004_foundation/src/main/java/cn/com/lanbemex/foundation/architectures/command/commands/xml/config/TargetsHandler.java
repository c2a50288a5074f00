/*
 * Castor field handler for the targets element of a CommandConfig; it behaves like
 * TargetsFieldHandler but holds its descriptor, and CommandConfigDescriptor registers
 * TargetsFieldHandler instead.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

class TargetsHandler
extends XMLFieldHandler
{
  private final CommandConfigDescriptor owner;
  
  TargetsHandler(CommandConfigDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandConfig target = (CommandConfig)object;
    return target.getTargets();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandConfig target = (CommandConfig)object;
      // A value that is not a Targets fails the cast and is rethrown as IllegalStateException.
      target.setTargets((Targets)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
  
  public Object newInstance(Object parent)
  {
    return new Targets();
  }
}
