/*
 * Plain XML-bound bean for one error entry, holding source, category, error code and description
 * as strings. marshal and unmarshal pass it through Castor, and validate or isValid check it with
 * Castor's Validator. Within this package the simple name Error means this class and shadows
 * java.lang.Error.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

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
 * Error <br>
 * 
 */
public class Error implements Serializable {
   private String source;
   private String category;
   private String errorcode;
   private String description;


   public Error(){
      super();
  }


   public String getCategory( ) {
      return this.category;
  }


   public String getDescription( ) {
      return this.description;
  }


   public String getErrorcode( ) {
      return this.errorcode;
  }


   public String getSource( ) {
      return this.source;
  }


   /**
    * Returns false instead of throwing when validate reports a ValidationException; any other
    * failure still propagates.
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


   public void setCategory( String category ) {
 this.category = category;

  }


   public void setDescription( String description ) {
 this.description = description;

  }


   public void setErrorcode( String errorcode ) {
 this.errorcode = errorcode;

  }


   public void setSource( String source ) {
 this.source = source;

  }


   /**
    * Builds a new Error from the XML read from the Reader; Castor returns an Object, so the result
    * is cast here.
    */
   public static Error unmarshal( Reader reader )
      throws MarshalException, ValidationException
          {
            return (Error) Unmarshaller.unmarshal(Error.class, reader);
        }


   /**
    * A new Validator on each call checks this object against the rules Castor finds for the Error
    * class.
    */
   public void validate( )
      throws ValidationException
          {
            Validator validator = new Validator();
            validator.validate(this);
        }


}
