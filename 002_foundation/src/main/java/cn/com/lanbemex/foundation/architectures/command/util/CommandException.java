package cn.com.lanbemex.foundation.architectures.command.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * def. stand exception .<br>
 *
 */
public class CommandException extends Exception {

    /**
     * Set only by the constructors and the setter that take an Exception. It stays null otherwise,
     * and toString and writeToLog must allow for that.
     */
    private Exception wrappedException;

    /**
     * category
     */
    private String category = "";

    /**
     * source name
     */
    private String source = "";

    /**
     * error code
     */
    private String errorcode = "";

    private String discription = "";

/**
 * default constructor.<br>
 */
    public CommandException() {
    }

    /**
     * constructor.<br>
     *
     * @param e exception to wrapped.
     */
    public CommandException(Exception e) {
        wrappedException = e;
        // The description comes from the wrapped exception's message, which may be null. This
        // constructor dereferences e, so a null argument throws NullPointerException.
        discription = e.getMessage();
        // "000" is the code used for wrapped failures. CommandExecutor retries only on "99999", so
        // these are never retried.
        errorcode = "000";
    }

    /**
     * constructor.<br>
     *
     * @param _category    exception short name.
     * @param _source      exception source location.
     * @param _errorcode   exception error code.
     * @param _discription full description.
     * @param e            original exception.
     */
    public CommandException(String _category, String _source,
        String _errorcode, String _discription, Exception e) {
        category = _category;
        source = _source;
        errorcode = _errorcode;
        discription = _discription;
        wrappedException = e;
    }

    /**
     * constructor.<br>
     *
     * @param _category    exception short name.
     * @param _source      exception source location.
     * @param _errorcode   exception error code.
     * @param _discription full description.
     */
    public CommandException(String _category, String _source,
        String _errorcode, String _discription) {
        category = _category;
        source = _source;
        errorcode = _errorcode;
        discription = _discription;
    }

    /**
     * output to a formated string.<br>
     *
     * @return a formated string.
     */
    public String toString() {
        String outString = "CommandException::\n";
        // The wrapped message is printed only when an exception is present. The four labelled
        // lines always follow, even when they are empty.
        if (wrappedException != null)
            outString += (wrappedException.getMessage() + "\n");
        outString += ("Category::" + category + "\n");
        outString += ("Source::" + source + "\n");
        outString += ("ErrorCode::" + errorcode + "\n");
        outString += ("Discription::" + discription + "\n");
        return outString;
    }

    /**
     * write to log.<br>
     *
     * @param logger log manager.
     */
    public void writeToLog(Logger logger) {
        // This changes the level of the logger passed in, for every later user of that logger, and
        // not only for this call.
        logger.setLevel(Level.ERROR);
        logger.error(category);
        // When no exception is wrapped, this logs null.
        logger.error(wrappedException);
    }

    /**
     * Returns the category.
     *
     * @return Returns the category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Returns the discription.
     *
     * @return Returns the discription.
     */
    public String getDiscription() {
        return discription;
    }

    /**
     * Returns the errorcode.
     *
     * @return Returns the errorcode.
     */
    public String getErrorcode() {
        return errorcode;
    }

    /**
     * Returns the source.
     *
     * @return Returns the source.
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the wrappedException.
     *
     * @return Returns the wrappedException.
     */
    public Exception getWrappedException() {
        return wrappedException;
    }

    /**
     * Set the category.
     *
     * @param _category The category to set.
     */
    public void setCategory(String _category) {
        category = _category;
    }

    /**
     * Set the discription.
     *
     * @param _discription The discription to set.
     */
    public void setDiscription(String _discription) {
        discription = _discription;
    }

    /**
     * Set the errorcode.
     *
     * @param _errorcode The errorcode to set.
     */
    public void setErrorcode(String _errorcode) {
        errorcode = _errorcode;
    }

    /**
     * Set the source.
     *
     * @param _source The source to set.
     */
    public void setSource(String _source) {
        source = _source;
    }

    /**
     * Set the wrappedException.
     *
     * @param _wrappedException The wrappedException to set.
     */
    public void setWrappedException(Exception _wrappedException) {
        wrappedException = _wrappedException;
    }
}
