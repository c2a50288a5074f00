/*
 * Castor class descriptor that tells the marshaller and unmarshaller how CommandConfig maps to the
 * commandConfig element. The constructor builds one element field descriptor each for targets,
 * actions and commands. Each gets a field handler that reads and writes the value on
 * CommandConfig, and a validator that requires the element once. The static Class fields cache
 * reflective lookups shared by all instances, and getJavaClass names the bound class.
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

public class CommandConfigDescriptor
extends XMLClassDescriptorImpl
{
  private String nameSpacePrefix;
  private String nameSpaceURI;
  private String xmlName;
  private XMLFieldDescriptor identity;
  /**
   * Classes are resolved by name on first use and cached across instances; each is null until
   * first needed.
   */
  static Class targetsClass;
  static Class actionsClass;
  static Class commandsClass;
  static Class commandConfigClass;
  
  public CommandConfigDescriptor()
  {
    this.xmlName = "commandConfig";
    // With a sequence compositor, the child elements are expected in the order their descriptors
    // are added below: targets, then actions, then commands.
    setCompositorAsSequence();
    Object unusedName = null;
    Object unusedDescriptor = null;
    Object unusedHandler = null;
    XMLFieldDescriptorImpl targetsDescriptor = null;
    FieldValidator targetsValidator = null;
    XMLFieldDescriptorImpl actionsDescriptor = null;
    FieldValidator actionsValidator = null;
    XMLFieldDescriptorImpl commandsDescriptor = null;
    FieldValidator commandsValidator = null;
    Class fieldClass;
    if (targetsClass != null) {
      fieldClass = targetsClass;
    } else {
      fieldClass = targetsClass = classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets");
    }
    // Binds the Java field _targets to the child element targets, typed by the resolved Targets
    // class.
    targetsDescriptor = new XMLFieldDescriptorImpl(fieldClass, "_targets", "targets", NodeType.Element);
    targetsDescriptor.setHandler(new TargetsFieldHandler());
    // A required single element; with minOccurs 1 on the validator, a commandConfig without
    // targets fails validation.
    targetsDescriptor.setRequired(true);
    targetsDescriptor.setMultivalued(false);
    addFieldDescriptor(targetsDescriptor);
    targetsValidator = new FieldValidator();
    targetsValidator.setMinOccurs(1);
    targetsDescriptor.setValidator(targetsValidator);
    if (actionsClass != null) {
      fieldClass = actionsClass;
    } else {
      fieldClass = actionsClass = classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions");
    }
    actionsDescriptor = new XMLFieldDescriptorImpl(fieldClass, "_actions", "actions", NodeType.Element);
    actionsDescriptor.setHandler(new ActionsFieldHandler());
    actionsDescriptor.setRequired(true);
    actionsDescriptor.setMultivalued(false);
    addFieldDescriptor(actionsDescriptor);
    actionsValidator = new FieldValidator();
    actionsValidator.setMinOccurs(1);
    actionsDescriptor.setValidator(actionsValidator);
    if (commandsClass != null) {
      fieldClass = commandsClass;
    } else {
      fieldClass = commandsClass = classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands");
    }
    commandsDescriptor = new XMLFieldDescriptorImpl(fieldClass, "_commands", "commands", NodeType.Element);
    commandsDescriptor.setHandler(new CommandsFieldHandler());
    commandsDescriptor.setRequired(true);
    commandsDescriptor.setMultivalued(false);
    addFieldDescriptor(commandsDescriptor);
    commandsValidator = new FieldValidator();
    commandsValidator.setMinOccurs(1);
    commandsDescriptor.setValidator(commandsValidator);
  }
  
  /**
   * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
   * callers need not handle a checked exception.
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
    // No access mode is declared.
    return null;
  }
  
  public ClassDescriptor getExtends()
  {
    return null;
  }
  
  public FieldDescriptor getIdentity()
  {
    // Nothing in this class assigns identity, so this returns null and commandConfig has no
    // identity field.
    return this.identity;
  }
  
  public Class getJavaClass()
  {
    // Returns the cached class, resolving CommandConfig by name on the first call.
    if (commandConfigClass != null) {
      return commandConfigClass;
    }
    commandConfigClass = classForName("cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandConfig");
    return commandConfigClass;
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
    // The descriptor serves as its own type validator, which its base class allows.
    return this;
  }
  
  public String getXMLName()
  {
    return this.xmlName;
  }
}
