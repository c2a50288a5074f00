/*
 * XML-bound form of a client command. Besides the maps, success flag and result text it inherits
 * from BaseClientCommand, it holds input, output, errors and audits, which Castor reads and writes
 * through ClientcommandDescriptor and its field handlers. marshal writes this object to a Writer
 * or a SAX handler, unmarshal builds one from a Reader, and validate checks it against the
 * descriptor's rules.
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

/**
 * Clientcommand <br>
 * 
 */
public class Clientcommand extends BaseClientCommand implements Serializable {
   private Input input;
   private Output output;
   private Errors errors;
   private String audits;


   public Clientcommand(){
      super();
  }


   public String getAudits( ) {
      return this.audits;
  }


   public Errors getErrors( ) {
      return this.errors;
  }


   public Input getInput( ) {
      return this.input;
  }


   public Output getOutput( ) {
      return this.output;
  }


   /**
    * Turns validate's exception into false; the descriptor requires all four elements, so if any
    * of them is null this returns false.
    */
   public boolean isValid( ) {
      try {
            validate( );
        }
      catch (ValidationException vex) {
          return false;
      }
      return true;
  }


   public void marshal( Writer out )
      throws MarshalException, ValidationException
          {
            Marshaller.marshal(this, out);
        }


   public void marshal( ContentHandler handler )
      throws IOException, MarshalException, ValidationException
          {
            Marshaller.marshal(this, handler);
        }


   public void setAudits( String audits ) {
 this.audits = audits;
  }


   public void setErrors( Errors errors ) {
 this.errors = errors;
  }


   public void setInput( Input input ) {
 this.input = input;
  }


   public void setOutput( Output output ) {
 this.output = output;
  }


   public static Clientcommand unmarshal( Reader reader )
      throws MarshalException, ValidationException
          {
            // Only the four mapped elements are filled from the XML; the inherited maps start as
            // null and success as false, because the descriptor maps none of them.
            return (Clientcommand) Unmarshaller.unmarshal(Clientcommand.class, reader);
        }


   public void validate( )
      throws ValidationException
          {
            Validator validator = new Validator();
            validator.validate(this);
        }


}
