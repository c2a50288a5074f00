/*
 * Routes the name attribute to a MappingAction or a CommandMapping, testing for MappingAction
 * first.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Handler registered for the name attribute of commandMapping and of MappingAction.
 */
final class NameFieldHandler
extends XMLFieldHandler
{
  public Object getValue(Object object)
    throws IllegalStateException
  {
    if (object instanceof MappingAction) return ((MappingAction)object).getName();
    // Any other object is cast to CommandMapping, and a wrong type throws ClassCastException
    // without wrapping.
    CommandMapping mapping = (CommandMapping)object;
    return mapping.getName();
  }
  
  public Object newInstance(Object parent)
  {
    // There is no instance to create, because the String value arrives whole.
    return null;
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      // Uses the same dispatch on set, and any failure becomes IllegalStateException.
      if (object instanceof MappingAction) { ((MappingAction)object).setName((String)value); return; }
      CommandMapping mapping = (CommandMapping)object;
      mapping.setName((String)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
}
