/*
 * Adapts the int lenth property of Outputfield to Castor's field-handler interface, which
 * marshalling reads through getValue and unmarshalling writes through setValue. The hasLenth flag
 * lets an unset length be told apart from a real value, and null stands for "not set" in both
 * directions.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

class LenthFieldHandler extends org.exolab.castor.xml.XMLFieldHandler  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private final cn.com.lanbemex.foundation.architectures.command.commands.xml.command.OutputfieldDescriptor descriptor;


      //----------------/
     //- Constructors -/
    //----------------/

    LenthFieldHandler(OutputfieldDescriptor _descriptor) {
        super();
        this.descriptor = _descriptor;
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getValue( java.lang.Object object ) 
        throws java.lang.IllegalStateException
    {
        cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield target = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) object;
        // A fresh Outputfield already reports getLenth() as 0, so the flag decides instead: unset
        // gives null, while setLenth(0) gives Integer 0.
        if(!target.hasLenth()) { return null; }
        return new java.lang.Integer(target.getLenth());
    } //-- java.lang.Object getValue( java.lang.Object )

    public void setValue( java.lang.Object object, java.lang.Object value)
        throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
    {
        try {
            cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield target = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) object;
            // A null value only clears the flag through deleteLenth; the stored int keeps its old
            // number.
            if(value == null) {
                target.deleteLenth();
                return; 
            }
            target.setLenth( ((java.lang.Integer)value).intValue());
        }
        catch (java.lang.Exception ex) {
            // A value that is not an Integer fails the cast and comes out here as
            // IllegalStateException carrying only the exception text.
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
        return null;
    } //-- java.lang.Object newInstance(java.lang.Object)

}
