/*
 * Castor field handler for the audits element of Clientcommand: getValue reads it and setValue
 * writes it through the bean's accessors, after casting the owning object to Clientcommand.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * ClientcommandAuditsHandler <br>
 * 
 */
class ClientcommandAuditsHandler extends org.exolab.castor.xml.XMLFieldHandler {
   private final ClientcommandDescriptor owner;


   ClientcommandAuditsHandler( ClientcommandDescriptor owner ){
      super();
      this.owner = owner;
  }


   public java.lang.Object getValue( java.lang.Object object )
      throws IllegalStateException
          {
 Clientcommand target = (Clientcommand) object;
         return target.getAudits();
        }


   public void setValue( java.lang.Object object, java.lang.Object value )
      throws IllegalStateException, IllegalArgumentException
          {
            try {
                Clientcommand target = (Clientcommand) object;
                target.setAudits( (String) value);
            } catch (java.lang.Exception ex) {
                // Any failure in the cast or the setter, such as a value that is not a String, is
                // rethrown as IllegalStateException carrying only the cause's text.
                throw new IllegalStateException(ex.toString());
            }
        }


   /**
    * Returns null because audits is a String, which the descriptor marks immutable, so Castor has
    * no object to create and fill.
    */
   public java.lang.Object newInstance( java.lang.Object parent ) {
      return null;
  }


}
