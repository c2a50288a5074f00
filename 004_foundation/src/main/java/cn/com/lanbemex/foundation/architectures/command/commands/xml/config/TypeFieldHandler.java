/*
 * Castor handler for the type attribute of a CommandMapping, passing the String value through
 * getType and setType.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.XMLFieldHandler;

final class TypeFieldHandler
extends XMLFieldHandler
{
  public Object getValue(Object object)
    throws IllegalStateException
  {
    CommandMapping mapping = (CommandMapping)object;
    return mapping.getType();
  }
  
  public Object newInstance(Object parent)
  {
    // Returns null because the String attribute value is assigned whole, with nothing to create
    // first.
    return null;
  }
  
  public void setValue(Object object, Object value)
    throws IllegalStateException, IllegalArgumentException
  {
    try
    {
      CommandMapping mapping = (CommandMapping)object;
      mapping.setType((String)value);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
}
