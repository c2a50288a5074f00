/*
 * Castor class descriptor binding CommandMapping to the commandMapping element. The constructor
 * adds three attribute descriptors, name, target and type, each for a String field. Each has its
 * own handler that calls the matching CommandMapping accessor, and a string validator that keeps
 * whitespace. None of them is marked required, so a commandMapping element may omit any attribute,
 * and that field then stays null. The remaining getters report the element name, the bound class,
 * and that there is no namespace, identity or parent descriptor.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class CommandMappingDescriptor
extends XMLClassDescriptorImpl
{
  private String nameSpacePrefix;
  private String nameSpaceURI;
  private String xmlName;
  private XMLFieldDescriptor identity;
  static Class stringClass;
  static Class commandMappingClass;
  
  public CommandMappingDescriptor()
  {
    // No compositor is set, because every field is an attribute and attribute order has no meaning
    // in XML.
    this.xmlName = "commandMapping";
    Object unusedName = null;
    Object unusedDescriptor = null;
    Object unusedHandler = null;
    XMLFieldDescriptorImpl nameDescriptor = null;
    FieldValidator nameValidator = null;
    XMLFieldDescriptorImpl targetDescriptor = null;
    FieldValidator targetValidator = null;
    XMLFieldDescriptorImpl typeDescriptor = null;
    FieldValidator typeValidator = null;
    StringValidator stringValidator;
    Class fieldClass;
    // The String class is cached in the static field; the later checks find it already set and
    // reuse it.
    if (stringClass != null) {
      fieldClass = stringClass;
    } else {
      fieldClass = stringClass = classForName("java.lang.String");
    }
    // Binds the field _name to the attribute name, of type String.
    nameDescriptor = new XMLFieldDescriptorImpl(fieldClass, "_name", "name", NodeType.Attribute);
    nameDescriptor.setImmutable(true);
    nameDescriptor.setHandler(new NameFieldHandler());
    addFieldDescriptor(nameDescriptor);
    nameValidator = new FieldValidator();
    // Each attribute gets its own StringValidator, so changing one field's rules leaves the others
    // alone.
    stringValidator = new StringValidator();
    // The preserve setting keeps the attribute text as written, with no replacing or collapsing of
    // whitespace.
    stringValidator.setWhiteSpace("preserve");
    nameValidator.setValidator(stringValidator);
    nameDescriptor.setValidator(nameValidator);
    if (stringClass != null) {
      fieldClass = stringClass;
    } else {
      fieldClass = stringClass = classForName("java.lang.String");
    }
    // Same pattern for target, read and written through TargetFieldHandler.
    targetDescriptor = new XMLFieldDescriptorImpl(fieldClass, "_target", "target", NodeType.Attribute);
    targetDescriptor.setImmutable(true);
    targetDescriptor.setHandler(new TargetFieldHandler());
    addFieldDescriptor(targetDescriptor);
    targetValidator = new FieldValidator();
    stringValidator = new StringValidator();
    stringValidator.setWhiteSpace("preserve");
    targetValidator.setValidator(stringValidator);
    targetDescriptor.setValidator(targetValidator);
    if (stringClass != null) {
      fieldClass = stringClass;
    } else {
      fieldClass = stringClass = classForName("java.lang.String");
    }
    // Same pattern for type, handled by TypeFieldHandler.
    typeDescriptor = new XMLFieldDescriptorImpl(fieldClass, "_type", "type", NodeType.Attribute);
    typeDescriptor.setImmutable(true);
    typeDescriptor.setHandler(new TypeFieldHandler());
    addFieldDescriptor(typeDescriptor);
    typeValidator = new FieldValidator();
    stringValidator = new StringValidator();
    stringValidator.setWhiteSpace("preserve");
    typeValidator.setValidator(stringValidator);
    typeDescriptor.setValidator(typeValidator);
  }
  
  /**
   * Same by-name lookup as in CommandConfigDescriptor, turning ClassNotFoundException into
   * NoClassDefFoundError.
   */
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
  
  public AccessMode getAccessMode()
  {
    return null;
  }
  
  public ClassDescriptor getExtends()
  {
    return null;
  }
  
  public FieldDescriptor getIdentity()
  {
    // Returns null, since no identity descriptor is assigned.
    return this.identity;
  }
  
  public Class getJavaClass()
  {
    // Cached after the first by-name lookup of CommandMapping.
    if (commandMappingClass != null) {
      return commandMappingClass;
    }
    commandMappingClass = classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping");
    return commandMappingClass;
  }
  
  public String getNameSpacePrefix()
  {
    return this.nameSpacePrefix;
  }
  
  public String getNameSpaceURI()
  {
    return this.nameSpaceURI;
  }
  
  public TypeValidator getValidator()
  {
    return this;
  }
  
  public String getXMLName()
  {
    return this.xmlName;
  }
}
