/*
 * Handler for the type attribute of a CommandMapping; it matches TypeFieldHandler but keeps its
 * descriptor, and CommandMappingDescriptor registers TypeFieldHandler.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

class TypeHandler
extends XMLFieldHandler
{
  private final CommandMappingDescriptor owner;
  
  TypeHandler(CommandMappingDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandMapping target = (CommandMapping)object;
    return target.getType();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandMapping target = (CommandMapping)object;
      // A non-String value fails the cast and is rethrown as IllegalStateException.
      target.setType((String)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
  
  public Object newInstance(Object parent)
  {
    // There is nothing to instantiate for a String attribute.
    return null;
  }
}
