package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import com.unicsolutions.xml.xml.XMLFieldHandler;

/**
 * Handler for the name attribute that holds its descriptor; the descriptor registers
 * NameFieldHandler instead.
 */
class NameHandler
extends XMLFieldHandler
{
  private final CommandMappingDescriptor owner;
  
  NameHandler(CommandMappingDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandMapping target = (CommandMapping)object;
    return target.getName();
  }
  
  /**
   * Wrong types or setter failures become IllegalStateException carrying only the original's text.
   */
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandMapping target = (CommandMapping)object;
      target.setName((String)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
  
  /**
   * Null because a string attribute is set directly and no instance is built first.
   */
  public Object newInstance(Object parent)
  {
    return null;
  }
}
