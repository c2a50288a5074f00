/*
 * Castor field handler for the actions element of a CommandConfig; it does what
 * ActionsFieldHandler does but also keeps the descriptor passed at construction, and
 * CommandConfigDescriptor registers ActionsFieldHandler, not this class.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

class ActionsHandler
extends XMLFieldHandler
{
  private final CommandConfigDescriptor owner;
  
  ActionsHandler(CommandConfigDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandConfig target = (CommandConfig)object;
    return target.getActions();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandConfig target = (CommandConfig)object;
      target.setActions((Actions)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
  
  public Object newInstance(Object parent)
  {
    // Gives the unmarshaller an empty Actions to fill from the element's children.
    return new Actions();
  }
}
