package cn.com.lanbemex.foundation.util;

/**
 * Holds parallel arrays of argument values and their classes; slot i of cl always describes slot i
 * of args.
 */
public class ArgumentHolder {
    protected Class [] cl;
    protected Object[] args;
    /**
     * Next append position for the single-argument setters; it only changes when an array grows,
     * not on every append.
     */
    protected int      argc = 0;

    /**
     * Constructor
     *
     */
    public ArgumentHolder(){
        super();
        cl   = new Class[0];
        args = new Object[0];
    }
    /**
     * Constructor
     *
     * @param noOfArguments number of arguments to be used
     */
    public ArgumentHolder(int noOfArguments){
        super();
        // Appends from this constructor start at noOfArguments, after the preallocated slots,
        // which stay null until set by position.
        argc = noOfArguments;
        cl   = new Class[noOfArguments];
        args = new Object[noOfArguments];
    }
    /**
     * The classes  of the arguments to be used latter
     * as a parameter when calling a method in a servce
     *
     * @return the classes as an array
     */
    public Class [] getArgumentClasses(){
        return cl;
       }
    /**
     * The arguments  to be  used latter
     * as a parameter when calling a method in a servce
     *
     * @return the values  as an array
     */
    public Object[] getArguments(){
        return args;
    }
    /**
     *  Adds/set a byte  value to the current list of arguments
     *
     * @param argValue the byte value
     * @return the  argument position
     */
    public int setArgument(byte argValue) {
        // Appends at argc, which is always at least args.length, so the arrays grow by one and
        // argc moves past the new slot.
        return setArgument(argc, new Byte(argValue), byte.class);
    }
    /**
     *  Adds/set a character  value to the current list of arguments
     *
     * @param argValue the character value
     * @return the  argument position
     */
    public int setArgument(char argValue) {
        return setArgument(argc, new Character(argValue), char.class);
    }
    /**
     *  Adds/set a doublevalue to the current list of arguments
     *
     * @param argValue the double value
     * @return the  argument position
     */
    public int setArgument(double argValue) {
        return setArgument(argc, new Double(argValue), double.class);
    }
    /**
     *  Adds/set a float  value to the current list of arguments
     *
     * @param argValue the float value to be stored
     * @return the  argument position
     */
    public int setArgument(float argValue) {
        return setArgument(argc, new Float(argValue), float.class);
    }
    /**
     *  Adds/set a integer  value to the current list of arguments
     *
     * @param argValue the integer value
     * @return the  argument position
     */
    public int setArgument(int argValue) {
        return setArgument(argc, new Integer(argValue), int.class);
    }

    /**
     *  Adds/set a byte value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the byte value to be stored
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, byte argValue) {
        return setArgument(argPosition, new Byte(argValue), byte.class);
       }
    /**
     *  Adds/set a character value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the character value
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, char argValue) {
        return setArgument(argPosition, new Character(argValue), char.class);
       }
    /**
     *  Adds/set a double value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the double value
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, double argValue) {
        return setArgument(argPosition, new Double(argValue), double.class);
       }
    /**
     *  Adds/set a float value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the float value
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, float argValue) {
        return setArgument(argPosition, new Float(argValue), float.class);
       }
    /**
     *  Adds/set a integer value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the integer value
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, int argValue) {
        return setArgument(argPosition, new Integer(argValue), int.class);
       }
    /**
     *  Adds/set a long integer value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the long integer value
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, long argValue) {
        return setArgument(argPosition, new Long(argValue), long.class);
       }
    /**
     *  Adds/set a object  value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the object value
     * @return the  position of the argument
     */
    public int setArgument(int argPosition, Object argValue) {
        // A null argValue throws here, because its class is taken from the value itself; use the
        // three-argument form to pass null.
        return setArgument(argPosition, argValue, argValue.getClass());
    }

    


    /**
     *  Adds/set a object  value to the current list of arguments
     *
     * @param argPosition the position of the argument
     * @param argValue the object value
     * @param argClass the class type of the object
     * @return  int the argument position
     */
    public int setArgument(int argPosition, Object argValue, Class argClass){

    	// position beyond the current arrays...extend the arrays
        if (  argPosition  >= args.length){
            // argc only follows growth, so overwriting an earlier slot leaves the append position
            // unchanged.
            argc   =  argPosition + 1;

            Class []   tmparg  = new Class[ argc];
            Object []  tmpval  = new Object[argc];

            // Both arrays are copied together so that values and classes stay aligned.
            System.arraycopy(cl  , 0, tmparg , 0, cl.length);
            System.arraycopy(args, 0, tmpval , 0, args.length);

            cl = tmparg;
            args = tmpval;
        }
        args[argPosition] = argValue;
        cl[argPosition]   = argClass;
        return argPosition;
    }
    /**
      *  Adds/set a short  value to the current list of arguments
      *
      * @param argPosition the position of the argument
      * @param argValue the short value
      * @return the  position of the argument
      */
     public int setArgument(int argPosition, short argValue) {
         return setArgument(argPosition, new Short(argValue), short.class);
        }
     /**
      *  Adds/set a boolean value to the current list of arguments
      *
      * @param argPosition the position of the argument
      * @param argValue the boolean value
      * @return int  the position of the argument
      */
     public int setArgument(int argPosition, boolean argValue) {
         return setArgument(argPosition, new Boolean(argValue), boolean.class);
        }
    /**
     *  Adds/set a  long integer value to the current list of arguments
     *
     * @param argValue the long integer value
     * @return the  argument position
     */
    public int setArgument(long argValue) {
        return setArgument(argc, new Long(argValue), long.class);
    }
    /**
     *  Adds/set a  object   value to the current list of arguments
     *
     * @param argValue the object  value
     * @return the  argument position
     */
    public int setArgument(Object argValue) {
        // A null argValue throws here, the same as in the positional form.
        return setArgument(argc, argValue, argValue.getClass());
    }
    /**
     *  Adds/set a short  value to the current list of arguments
     *
     * @param argValue the short value
     * @return the  argument position
     */
    public int setArgument(short argValue) {
        return setArgument(argc, new Short(argValue), short.class);
    }
    /**
     *  Adds/set a boolean  value to the current list of arguments
     *
     * @param argValue the boolean value
     * @return the  argument position
     */
    public int setArgument(boolean argValue) {
        return setArgument(argc, new Boolean(argValue), boolean.class);
    }
}
