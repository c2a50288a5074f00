package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import java.util.Vector;

/**
 * 行。
 *
 *
 */
public class Outputrow implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

    /**
     * 名字
     *
     */
    private java.lang.String name;

    /**
     * Represents the returned fields.
     *
     */
    private java.util.Vector outputfields;


      //----------------/
     //- Constructors -/
    //----------------/

    public Outputrow() {
        super();
        // Starts as an empty list, never null, so count and enumeration work on a new row.
        outputfields = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/


    /**
     * Method addOutputfield
     *
     * @param outputfield
     *
     */
    public void addOutputfield(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield outputfield)
        throws java.lang.IndexOutOfBoundsException
    {
        // Vector checks the index itself: 0 to size inclusive is valid, with size meaning append;
        // anything else throws.
        outputfields.insertElementAt(outputfield, index);
    } //-- void addOutputfield( int, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield )


    /**
     * Method addOutputfield
     *
     * @param outputfield
     *
     */
    public void addOutputfield(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield outputfield)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end, so fields keep the order in which they were added.
        outputfields.addElement(outputfield);
    } //-- void addOutputfield( cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield )


    /**
     * Method enumerateOutputfield
     *
     *
     * @return Enumeration
     *
     */
    public java.util.Enumeration enumerateOutputfield()
    {
        // The Enumeration reads the live Vector, so changing the row while iterating affects what
        // it returns.
        return outputfields.elements();
    } //-- java.util.Enumeration enumerateOutputfield()


    /**
     * 获得名字
     *
     * @return the value of field 'name'.
     *
     */
    public java.lang.String getName()
    {
        return this.name;
    } //-- java.lang.String getName( )


    /**
     * Returns the value of field 'outputfield'. The field
     * 'outputfield' has the following description: Represents the
     * returned fields.
     *
     *
     * @return Outputfield
     *
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield[] getOutputfield()
    {
        // Builds a new array each call; changing the array does not change the row, though the
        // elements themselves are shared.
        int size = outputfields.size();
        cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield[] mArray = new cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) outputfields.elementAt(index);
        }
        return mArray;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield[] getOutputfield()


    /**
     * Method getOutputfield
     *
     * @param index
     *
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield getOutputfield(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > outputfields.size()) {
            // Index equal to size passes this check, and then elementAt throws
            // ArrayIndexOutOfBoundsException instead.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as only Outputfield objects are added through this class.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) outputfields.elementAt(index);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield getOutputfield( int )


    /**
     * Method getOutputfieldCount
     *
     *
     * @return int
     *
     */
    public int getOutputfieldCount()
    {
        return outputfields.size();
    } //-- int getOutputfieldCount()


    /**
     * Method isValid
     *
     */
    public boolean isValid()
    {
        try {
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
     * Method removeAllOutputfield
     *
     */
    public void removeAllOutputfield()
    {
        // Empties the list in place; the list object itself is kept.
        outputfields.removeAllElements();
    } //-- void removeAllOutputfield()


    /**
     * Method removeOutputfield
     *
     * @param index
     *
     */
    public cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield removeOutputfield(int index)
    {
        // The element is read before removal so it can be returned; an invalid index throws here,
        // before anything changes.
        java.lang.Object obj = outputfields.elementAt(index);
        outputfields.removeElementAt(index);
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield) obj;
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield removeOutputfield( int )


    /**
     * 设置名字
     *
     * @param name the value of field 'name'.
     *
     */
    public void setName(java.lang.String name)
    {
        this.name = name;

    } //-- void setName( java.lang.String )


    /**
     * Sets the value of field 'outputfield'. The field 'outputfield'
     * has the following description: Represents the returned fields.
     *
     *
     * @param index
     * @param outputfield
     *
     */
    public void setOutputfield(int index, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield outputfield)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > outputfields.size()) {
            // Index equal to size passes this check, and then setElementAt throws
            // ArrayIndexOutOfBoundsException instead.
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing entry; it never grows the list.
        outputfields.setElementAt(outputfield, index);
    } //-- void setOutputfield( int, cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield )


    /**
     * Sets the value of field 'outputfield'. The field 'outputfield'
     * has the following description: Represents the returned fields.
     *
     *
     * @param outputfieldArray
     *
     */
    public void setOutputfield(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield[] outputfieldArray)
    {
        //-- copy array
        outputfields.removeAllElements();
        // Existing fields are dropped first, so the row ends up holding exactly the array contents
        // in array order; a null array throws after the list is already cleared.
        for (int i = 0; i < outputfieldArray.length; i++) {
            // References are copied, not the Outputfield objects, and null entries are stored as
            // given.
            outputfields.addElement(outputfieldArray[i]);
        }
    } //-- void setOutputfield( cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputfield[] )


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal
     *
     */
    public static cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputrow unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the class passed in is Outputrow itself.
        return (cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputrow) org.exolab.castor.xml.Unmarshaller.unmarshal(cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputrow.class, reader);
    } //-- cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Outputrow unmarshal(java.io.Reader)


    /**
     * Method validate
     *
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation covers the whole row through the framework, including its fields.
        validator.validate(this);
    } //-- void validate()
}
