/*
 * JSP tag that loads a code collection by taskId through NewBaseCode and exposes it to the page as
 * a page attribute named by id. Every path returns EVAL_BODY_INCLUDE, so the body is always
 * included.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.dalderix.baseserver.service.common.NewBaseCode;

import java.util.Collection;
import java.util.HashMap;

import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 带缓存功能的servlet标签类
 */
public class DzfpSelectTld extends TagSupport {
    private static final long serialVersionUID = 1L;

    /**
     * dzfpSelectTldClass is still null at this point, so loadClass fills it in before the log is
     * built.
     */
    private static Log log = LogFactory.getFactory().getInstance(
            (DzfpSelectTld.dzfpSelectTldClass != null) ? DzfpSelectTld.dzfpSelectTldClass : (DzfpSelectTld.dzfpSelectTldClass = loadClass("cn.com.lanbemex.foundation.cache2.jscache.DzfpSelectTld")));

    /**
     * This field and its accessors hide TagSupport's own id, so the tag's id attribute is stored
     * here.
     */
    private String id; // 选择框名字（作用域内）
    private String dm; // 字典表名
    private String dmJoinValue; // 值名称， “,”分割
    private String taskId; // 多数据源字典名
    private String complex; // 是否是多数据源

    public int doStartTag() {
        Collection collection = null;
        try {
            // Only taskId and id are read in this method; dm, dmJoinValue and complex are only
            // held for their accessors.
            if (!StringUtil.isNullString(getTaskId())) {
                HashMap input = new HashMap();
                input.put("taskId", getTaskId());
                // 根据taskId获取代码集合
                collection = NewBaseCode.getInstance().getCollectionByName(getTaskId());
            } else {
                // With a blank taskId the collection stays null, so the attribute below is set to
                // null.
                log.error("select 标签 taskId不能为空！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When the lookup fails, the stack trace is printed and the page attribute is left
            // untouched.
            return EVAL_BODY_INCLUDE;
        }
        if (collection == null || collection.size() == 0) {
            // Setting a null value removes the page-scope attribute rather than storing null.
            pageContext.setAttribute(id, collection); //如果获取的数据为null将会直接返回
        } else {
            pageContext.setAttribute(id, collection);
        }
        return EVAL_BODY_INCLUDE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getDmJoinValue() {
        return dmJoinValue;
    }

    public void setDmJoinValue(String dmJoinValue) {
        this.dmJoinValue = dmJoinValue;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getComplex() {
        return complex;
    }

    public void setComplex(String complex) {
        this.complex = complex;
    }

    static Class dzfpSelectTldClass;

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws the given Throwable unchanged, whether checked or not, through an unchecked generic
     * cast.
     */
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable throwable) throws T {
        throw (T) throwable;
    }

}
