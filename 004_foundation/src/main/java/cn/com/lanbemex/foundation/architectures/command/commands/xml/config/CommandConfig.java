package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class CommandConfig.
 */
public class CommandConfig implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _targets
     */
    private cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets _targets;

    /**
     * Field _actions
     */
    private cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions _actions;

    /**
     * Field _commands
     */
    private cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands _commands;

      //----------------/
     //- Constructors -/
    //----------------/

    public CommandConfig() {
        // All three sections start null until set or unmarshaled.
        super();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'actions'.
     * 
     * @return the value of field 'actions'.
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions getActions(
    ) {
        // May return null if no actions section was set or unmarshaled.
        return this._actions;
    }

    /**
     * Returns the value of field 'commands'.
     * 
     * @return the value of field 'commands'.
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands getCommands(
    ) {
        return this._commands;
    }

    /**
     * Returns the value of field 'targets'.
     * 
     * @return the value of field 'targets'.
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets getTargets(
    ) {
        return this._targets;
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false, and its detail is not kept.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws MarshalException, ValidationException {
        // Marshalling writes the targets, actions and commands sections and can fail validation on
        // the way.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'actions'.
     * 
     * @param actions the value of field 'actions'.
     */
    public void setActions(
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Actions actions) {
        // The reference is stored as given, so later changes by the caller show up here.
        this._actions = actions;
    }

    /**
     * Sets the value of field 'commands'.
     * 
     * @param commands the value of field 'commands'.
     */
    public void setCommands(
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Commands commands) {
        this._commands = commands;
    }

    /**
     * Sets the value of field 'targets'.
     * 
     * @param targets the value of field 'targets'.
     */
    public void setTargets(
            final cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Targets targets) {
        this._targets = targets;
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     * @return the unmarshaled object
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandConfig unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // Parses the whole configuration document from the reader; the cast assumes the root maps
        // to CommandConfig.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandConfig) Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandConfig.class, reader);
    }

    /**
     * Method validate
     */
    public void validate(
    )
    throws ValidationException {
        // A new Validator is made on each call, and it checks this object against the rules in its
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
