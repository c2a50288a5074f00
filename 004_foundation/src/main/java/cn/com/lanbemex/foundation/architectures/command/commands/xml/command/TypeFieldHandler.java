/*
 * Carries the type attribute of an outputfield element between Castor and Outputfield.getType and
 * setType, as registered in OutputfieldDescriptor.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

class TypeFieldHandler extends org.exolab.castor.xml.XMLFieldHandler  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private final cn.com.lanbemex.foundation.architectures.command.commands.xml.command.OutputfieldDescriptor descriptor;


      //----------------/
     //- Constructors -/
    //----------------/

    TypeFieldHandler(OutputfieldDescriptor _descriptor) {
        super();
        this.descriptor = _descriptor;
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getValue( java.lang.Object object ) 
        throws java.lang.IllegalStateException
    {
        // Returns the type string as stored, null when it was never set.
        cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield target = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) object;
        return target.getType();
    } //-- java.lang.Object getValue( java.lang.Object )

    public void setValue( java.lang.Object object, java.lang.Object value)
        throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
    {
        try {
            cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield target = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) object;
            // A null value clears the type; a value of any other class fails the String cast.
            target.setType( (java.lang.String) value);
        }
        catch (java.lang.Exception ex) {
            // Every failure, including a target that is not an Outputfield, becomes
            // IllegalStateException holding just the original exception's toString text.
            throw new java.lang.IllegalStateException(ex.toString());
        }
    } //-- void setValue( java.lang.Object, java.lang.Object )

    /**
     * Method newInstance.
     *
     * @param parent
     *
     * @return Object
     *
     */
    public java.lang.Object newInstance(
            final java.lang.Object parent) {
        // No new object is made here; it always returns null, and the type is only stored through
        // setValue.
        return null;
    } //-- java.lang.Object newInstance(java.lang.Object)

}
