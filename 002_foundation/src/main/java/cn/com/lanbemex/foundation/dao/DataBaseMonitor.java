package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库连接监控:列出每个配置的数据库及其当前连接数
 */
public class DataBaseMonitor extends AbstractMonitor {

    public Map getMonitorDatas(Map context) {
        Map datas = new HashMap();
        List databases = new ArrayList();
        ArrayList al = DAOEnv.getInstance().getDatabaseList();
        // A null database list gives an empty "databases" list instead of an error.
        for (int i = 0; al != null && i < al.size(); i++) {
            DatabaseDomain db = (DatabaseDomain) al.get(i);
            Map item = new HashMap();
            item.put("name", db.getName());
            item.put("channel", db.getConnectChannel());
            // The count is stored as text, so readers of the map get a String.
            item.put("connections", String.valueOf(DAOManager.getInstance().getCurrentConnectionCount(db.getName())));
            databases.add(item);
        }
        datas.put("databases", databases);
        return datas;
    }
}
