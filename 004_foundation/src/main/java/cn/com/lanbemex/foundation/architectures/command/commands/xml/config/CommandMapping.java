/*
 * Bean for one commandMapping entry, holding name, target and type strings plus a target selector.
 * It has Castor helpers to validate itself, marshal to a Writer or a SAX ContentHandler, and
 * unmarshal from a Reader. Marshalling and unmarshalling go through Castor's static Marshaller and
 * Unmarshaller, which look up the class's XML descriptor.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.xml.sax.ContentHandler;

public class CommandMapping
implements Serializable
{
  private String name;
  private String target;
  private String type;
  /**
   * A plain property set in code; CommandMappingDescriptor maps only the name, target and type
   * attributes.
   */
  private ITargetSelector targetSelector;
  static Class commandMappingClass;
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getTarget()
  {
    return this.target;
  }
  
  public ITargetSelector getTargetSelector()
  {
    return this.targetSelector;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  /**
   * Runs validate and reports any ValidationException as false instead of throwing it.
   */
  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (ValidationException e)
    {
      return false;
    }
    return true;
  }
  
  public void marshal(Writer writer)
    throws MarshalException, ValidationException
  {
    Marshaller.marshal(this, writer);
  }
  
  public void marshal(ContentHandler handler)
    throws IOException, MarshalException, ValidationException
  {
    Marshaller.marshal(this, handler);
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setTarget(String target)
  {
    this.target = target;
  }
  
  public void setTargetSelector(ITargetSelector targetSelector)
  {
    this.targetSelector = targetSelector;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public static CommandMapping unmarshal(Reader reader)
    throws MarshalException, ValidationException
  {
    Class mappingClass;
    // The Class object is resolved once and cached in the static field, then handed to
    // Unmarshaller so it builds a CommandMapping from the reader.
    if (commandMappingClass != null) {
      mappingClass = commandMappingClass;
    } else {
      mappingClass = commandMappingClass = classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping");
    }
    return (CommandMapping)Unmarshaller.unmarshal(mappingClass, reader);
  }
  
  public void validate()
    throws ValidationException
  {
    // A new Validator checks this object against the field validators of its descriptor.
    Validator validator = new Validator();
    validator.validate(this);
  }
}
