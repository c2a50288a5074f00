/*
 * Adds XML binding through Castor to the map-based BaseClientCommand. It holds an Input element,
 * an Output element, an Errors element and an audits string, and can be written to a Writer or SAX
 * handler, read back from a Reader, or checked with Castor's Validator. The maps inherited from
 * BaseClientCommand are separate from these elements, and nothing in this class copies between
 * them.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseClientCommand;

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

public class Clientcommand extends BaseClientCommand implements Serializable {

    private static final long serialVersionUID = 3334982054951647L;

    private Input _input;

    private Output _output;

    private Errors _errors;

    private String _audits;

    public Clientcommand() {
        super();
    }

    public String getAudits() {
        return this._audits;
    }

    public Errors getErrors() {
        return this._errors;
    }

    public Input getInput() {
        return this._input;
    }

    public Output getOutput() {
        return this._output;
    }

    /**
     * Turns the ValidationException from validate into false; other exceptions thrown during
     * validation still propagate.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAudits(String audits) {
        this._audits = audits;
    }

    public void setErrors(Errors errors) {
        this._errors = errors;
    }

    public void setInput(Input input) {
        this._input = input;
    }

    public void setOutput(Output output) {
        this._output = output;
    }

    /**
     * Returns a new object built from the XML rather than filling this one; the cast requires the
     * content to map to Clientcommand.
     */
    public static Clientcommand unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (Clientcommand) Unmarshaller.unmarshal(Clientcommand.class, reader);
    }

    /**
     * A new Validator is created on each call, so validation keeps no state between calls.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
