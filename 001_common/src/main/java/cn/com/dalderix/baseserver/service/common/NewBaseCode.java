package cn.com.dalderix.baseserver.service.common;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 代码表缓存:按代码表名取其各行(每行为[代码,名称,有效标志...]的ArrayList)。
 * 首次取用时执行与代码表同名的DAO任务(DAOConfig.xml)加载,reload时重新加载;加载失败时为null。
 */
public class NewBaseCode {
    private static NewBaseCode instance = new NewBaseCode();

    private HashMap codes = new HashMap();

    public static NewBaseCode getInstance() {
        return instance;
    }

    /**
     * Only a successful load is cached; a failed DAO task returns null here and is retried on the
     * next call.
     */
    public synchronized Collection getCollectionByName(String name) {
        List rows = (List) codes.get(name);
        if (rows == null) {
            DAOResult drs = DAOManager.getInstance().select(name, new DAOParamGenerator().getDAOParam());
            rows = drs.isSuccess() ? drs.getFirstSqlResultList() : null;
            if (rows != null)
                codes.put(name, rows);
        }
        return rows;
    }

    public List getResultListByName(String name) {
        return (List) getCollectionByName(name);
    }

    /**
     * Removal and reload hold the same lock, so no other caller sees the table missing in between;
     * if the reload fails, the table stays uncached and readers get null.
     */
    public synchronized void reload(String name) {
        codes.remove(name);
        getCollectionByName(name);
    }
}
