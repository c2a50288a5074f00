/*
 * Castor field handler for the errors element of Clientcommand, reading and writing it through
 * getErrors and setErrors on the object cast to Clientcommand.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * ClientcommandErrorsHandler <br>
 * 
 */
class ClientcommandErrorsHandler extends org.exolab.castor.xml.XMLFieldHandler {
   private final ClientcommandDescriptor owner;


   ClientcommandErrorsHandler( ClientcommandDescriptor owner ){
      super();
      this.owner = owner;
  }


   public java.lang.Object getValue( java.lang.Object object )
      throws IllegalStateException
          {
            // An argument that is not a Clientcommand fails here with a ClassCastException, which,
            // unlike in setValue, is not wrapped.
            Clientcommand target = (Clientcommand) object;
         return target.getErrors();
        }


   public void setValue( java.lang.Object object, java.lang.Object value )
      throws IllegalStateException, IllegalArgumentException
          {
            try {
                Clientcommand target = (Clientcommand) object;
                target.setErrors( (Errors) value);
            } catch (java.lang.Exception ex) {
                // A wrong target or value type surfaces as an IllegalStateException that holds the
                // cause's toString text.
                throw new IllegalStateException(ex.toString());
            }
        }


   /**
    * Gives Castor a fresh, empty Errors to fill while unmarshalling, before setValue attaches it
    * to the command.
    */
   public java.lang.Object newInstance( java.lang.Object parent ) {
      return new Errors();
  }


}
