package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

/**
 * 返回数据域。
 *
 */
public class Outputfield implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

    /**
     * 数据域名称
     *
     */
    private java.lang.String name;

    /**
     * 此数据域的数据类型
     *
     */
    private java.lang.String type;

    /**
     * 内部域长度。
     *
     */
    private int lenth;

    /**
     * keeps track of state for field: lenth
     *
     */
    private boolean lenthSet;

    /**
     * 域值。
     *
     */
    private java.lang.String value;


      //----------------/
     //- Constructors -/
    //----------------/

    public Outputfield() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/


    /**
     * Method deleteLenth
     *
     */
    public void deleteLenth()
    {
        // Only clears the flag; the old int stays in lenth, so callers must check hasLenth before
        // trusting getLenth.
        this.lenthSet = false;
    } //-- void deleteLenth( )


    /**
     * Returns the value of field 'lenth'. The field 'lenth' has
     * the following description: 内部域长度。

     *
     * @return the value of field 'lenth'.
     *
     */
    public int getLenth()
    {
        // Returns 0 when the length was never set, the same as a real zero; hasLenth tells the two
        // apart.
        return this.lenth;
    } //-- int getLenth( )


    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: 数据域名称

     *
     * @return the value of field 'name'.
     *
     */
    public java.lang.String getName()
    {
        return this.name;
    } //-- java.lang.String getName( )


    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: 此数据域的数据类型

     *
     * @return the value of field 'type'.
     *
     */
    public java.lang.String getType()
    {
        return this.type;
    } //-- java.lang.String getType( )


    /**
     * Returns the value of field 'value'. The field 'value' has
     * the following description: 域值。

     *
     * @return the value of field 'value'.
     *
     */
    public java.lang.String getValue()
    {
        return this.value;
    } //-- java.lang.String getValue( )


    /**
     * Method hasLenth
     *
     */
    public boolean hasLenth()
    {
        // An int cannot hold null, so this flag is what marks the lenth attribute as absent when
        // marshalling.
        return this.lenthSet;
    } //-- boolean hasLenth( )


    /**
     * Method isValid
     *
     */
    public boolean isValid()
    {
        try {
            // Any rule failure surfaces as ValidationException; only that type is turned into
            // false, other exceptions still propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid( )


    /**
     * Method marshal
     *
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshalling may validate first, hence the declared ValidationException alongside
        // MarshalException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)


    /**
     * Method marshal
     *
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)


    /**
     * Sets the value of field 'lenth'. The field 'lenth' has the
     * following description: 内部域长度。

     *
     * @param lenth the value of field 'lenth'.
     *
     */
    public void setLenth(int lenth)
    {
        this.lenth = lenth;
        // Setting the flag here is what makes even a length of 0 count as present and get written
        // out.
        this.lenthSet = true;
    } //-- void setLenth( int )


    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: 数据域名称

     *
     * @param name the value of field 'name'.
     *
     */
    public void setName(java.lang.String name)
    {
        this.name = name;

    } //-- void setName( java.lang.String )


    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: 此数据域的数据类型

     *
     * @param type the value of field 'type'.
     *
     */
    public void setType(java.lang.String type)
    {
        this.type = type;

    } //-- void setType( java.lang.String )


    /**
     * Sets the value of field 'value'. The field 'value' has the
     * following description: 域值。

     *
     * @param value the value of field 'value'.
     *
     */
    public void setValue(java.lang.String value)
    {
        this.value = value;

    } //-- void setValue( java.lang.String )


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal
     *
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the class passed in is Outputfield itself.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) org.exolab.castor.xml.Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield.class, reader);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield unmarshal(java.io.Reader)


    /**
     * Method validate
     *
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call, so no validation state is shared between calls.
        validator.validate(this);
    } //-- void validate()
}
