/*
 * Gets and sets the name attribute on a MappingAction or a CommandMapping, checking for
 * MappingAction first and otherwise casting to CommandMapping.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Handler for the name attribute (of CommandMapping or MappingAction) that holds its descriptor;
 * the descriptors register NameFieldHandler instead.
 */
class NameHandler
extends XMLFieldHandler
{
  /**
   * Typed as Object so that either kind of descriptor can be kept.
   */
  private final Object owner;
  
  NameHandler(CommandMappingDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  NameHandler(MappingActionDescriptor descriptor)
  {
    this.owner = descriptor;
  }
  
  public Object getValue(Object object)
    throws IllegalStateException
  {
    if (object instanceof MappingAction) return ((MappingAction)object).getName();
    CommandMapping target = (CommandMapping)object;
    return target.getName();
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      // A non-String value, or an object that is neither type, ends up as IllegalStateException.
      if (object instanceof MappingAction) { ((MappingAction)object).setName((String)value); return; }
      CommandMapping target = (CommandMapping)object;
      target.setName((String)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
  
  public Object newInstance(Object parent)
  {
    // There is no object to create; the String value is set directly.
    return null;
  }
}
