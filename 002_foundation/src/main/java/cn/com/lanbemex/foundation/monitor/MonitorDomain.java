/*
 * Serializable bean describing one monitor: its name, type and description, a map of items, the
 * IMonitor that produces values and a map of common parameters. It stores and returns values as
 * given, with no checks. toString puts every field except monitorObject on its own CRLF-terminated
 * line.
 */
package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;
import java.util.HashMap;

public class MonitorDomain implements Serializable
{
    private static final long serialVersionUID = -3246928066391881845L;

    private String name;

    private String type;

    private String description;

    /**
     * itemMap and commonParam are held by reference, so the getters hand back the same maps and a
     * caller that changes one changes this domain.
     */
    private HashMap itemMap;

    private IMonitor monitorObject;

    private HashMap commonParam;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public HashMap getItemMap()
    {
        return itemMap;
    }

    public void setItemMap(HashMap itemMap)
    {
        this.itemMap = itemMap;
    }

    public IMonitor getMonitorObject()
    {
        return monitorObject;
    }

    public void setMonitorObject(IMonitor monitorObject)
    {
        this.monitorObject = monitorObject;
    }

    public HashMap getCommonParam()
    {
        return commonParam;
    }

    public void setCommonParam(HashMap commonParam)
    {
        this.commonParam = commonParam;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("MonitorDomain[\r\n").append("name:").append(name).append(
                "\r\n").append("type:").append(type).append("\r\n").append(
                "description:").append(description).append("\r\n").append(
                "commonParam:").append(commonParam).append("\r\n").append(
                "itemMap:").append(itemMap).append("\r\n]");

        return sb.toString();
    }
}
