/*
 * Turns a Struts form's getter values into the command layer's input structures and into a map.
 * Both conversions look at the runtime class's declared fields that are not static or synthetic.
 * They call the public getter named "get" plus the capitalised field name, so each such field
 * needs a matching getter or a RuntimeException is thrown. toInputfieldset gives each array value
 * its own row and gathers scalar values in one final row. getClientCommand wraps that set in an
 * Input inside a new Clientcommand. toHashMap keys raw getter results by field name, starting with
 * taskId and, for search forms, four paging fields.
 */
package cn.com.lanbemex.foundation.architectures.command.forms;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfield;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputfieldset;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Inputrow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;

public class BaseForm extends ActionForm
{
    /**
     * Created per instance for the runtime subclass, so log entries carry the concrete form's
     * class name.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    private String taskId;
    
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Builds one row of named fields from every instance field declared on the runtime subclass, so fields
     * inherited from BaseForm (such as taskId) are not included; each field needs a public getter
     * named "get" plus the capitalised field name, or a RuntimeException is thrown.
     */
    public Inputfieldset toInputfieldset()
    {
        Inputfieldset ifset = new Inputfieldset();

        Class c = this.getClass();
        Field[] fields = c.getDeclaredFields();

        Inputrow irow = new Inputrow();

        for (int i = 0; i < fields.length; i ++)
        {
            // Static constants and compiler-added synthetic fields have no getter, so they are
            // skipped.
            if (Modifier.isStatic(fields[i].getModifiers()) || fields[i].isSynthetic()) continue;
            // For a field named pageId this builds getPageId, and a one-letter field x gives getX.
            String method = "get" + fields[i].getName().substring(0, 1).toUpperCase() + fields[i].getName().substring(1);
            Method setCommand = null;

            Object o = null;
            try
            {
                setCommand = c.getMethod(method, null);
            }
            catch (Exception ex)
            {
                throw new RuntimeException("Can't find Method " + method + ":" + ex.getMessage() + "!");
            }

            try
            {
                o = setCommand.invoke(this, null);
            }
            catch (Exception ex)
            {
                throw new RuntimeException("Invoke" + method + " Error:" + ex.getMessage() + "!");
            }

            // An array value gets a row of its own whose fields are named by index. A value of
            // {"a", null} gives fields 0="a" and 1="null", because String.valueOf turns a null
            // element into the text null.
            if (o instanceof Object[])
            {
                Inputrow o_rows = new Inputrow();

                Object[] oo = (Object[]) o;
                for (int j = 0; j < oo.length; j ++)
                {
                    Inputfield ifield = new Inputfield();
                    ifield.setName(String.valueOf(j));
                    if (o != null)
                    {
                        ifield.setValue(String.valueOf(oo[j]));
                    }
                    else
                    {
                        ifield.setValue(null);
                    }

                    o_rows.addInputfield(ifield);
                }

                // Array rows are added as they are met, so they come before the single scalar row
                // added at the end.
                ifset.addInputrow(o_rows);
            }
            else
            {
                Inputfield ifield = new Inputfield();
                ifield.setName(fields[i].getName());
                // A null scalar is kept as a field with a null value rather than dropped.
                if (o != null)
                {
                    ifield.setValue(String.valueOf(o));
                }
                else
                {
                    ifield.setValue(null);
                }

                irow.addInputfield(ifield);
            }
        }

        // The scalar row is added even when it holds no fields, so the returned set always has at
        // least one row.
        ifset.addInputrow(irow);

        return ifset;
    }

    /**
     * HashMap.put overwrites, so a declared field that repeats one of the names put first just
     * stores the same getter's value again.
     */
    public HashMap toHashMap()
    {
        HashMap result = new HashMap();

        Class c = this.getClass();
        
        putField2HashMap(c, "taskId", result);
        
        // Search forms also export their paging and mapping values. getMethod finds public getters
        // inherited from parent classes, so these need not be declared on the runtime class.
        if (this instanceof BaseSearchForm) {
            putField2HashMap(c, "pageLines", result);
            putField2HashMap(c, "pageId", result);
            putField2HashMap(c, "actionMapping", result);
            putField2HashMap(c, "userRevenues", result);
        }
        
        Field[] fields = c.getDeclaredFields();
        Inputrow irow = new Inputrow();

        for (int i = 0; i < fields.length; i ++)
        {
            if (Modifier.isStatic(fields[i].getModifiers()) || fields[i].isSynthetic()) continue;
            putField2HashMap(c, fields[i].getName(), result); 
        }
        return result;
    }
    
    /**
     * Unlike the row builder, this stores the getter's raw result, so arrays and nulls go into the
     * map unchanged.
     */
    private void putField2HashMap(Class c, String field, HashMap result)
    {
        String method = "get" + field.substring(0, 1).toUpperCase() + field.substring(1);
        Method setCommand = null;

        Object o = null;
        try
        {
            setCommand = c.getMethod(method, null);
        } catch (Exception ex)
        {
            throw new RuntimeException("Can't find Method " + method + ":" + ex.getMessage() + "!");
        }

        try
        {
            o = setCommand.invoke(this, null);
            result.put(field, o);
        } catch (Exception ex)
        {
            throw new RuntimeException("Invoke" + method + " Error:" + ex.getMessage() + "!");
        }
    }

    /**
     * Each call builds new objects from the form's current getter values; nothing is cached.
     */
    public Clientcommand getClientCommand()
    {
        Clientcommand clientCommand = new Clientcommand();
        Input input = new Input();
        Inputfieldset inputfieldset = this.toInputfieldset();
        input.addInputfieldset(inputfieldset);
        clientCommand.setInput(input);
        return clientCommand;
    }
    
    
    
    public static void main(String[] args) {
        BaseForm form = new BaseForm();
        form.toHashMap();
    }
}
