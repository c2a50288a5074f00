/*
 * Serializable bean describing one monitored item, which MonitorListener uses to schedule and run
 * periodic collection. The listener schedules only items whose staticMonitorType is "0", counts
 * one-second ticks up to the integer parsed from staticMonitorTimer, and then asks monitorObject
 * for a value with id as the metric name. Fields are plain properties with no checks, so bad
 * values only surface when the listener parses or uses them.
 */
package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MonitorItemDomain implements Serializable
{
    private static final long serialVersionUID = -4702582676890184765L;

    /**
     * Passed to monitorObject as the metric name and stored in the JKZB column.
     */
    private String id;

    private String name;

    private String description;

    private boolean realTimeEnabled;

    private boolean staticEnabled;

    /**
     * Only "0" puts the item on the listener's timer.
     */
    private String staticMonitorType;

    /**
     * Kept as text and parsed with new Integer on each tick; e.g. "5" collects on every fifth
     * tick, while a non-numeric value throws, is logged, and resets the item's counter.
     */
    private String staticMonitorTimer;

    /**
     * Its getMonitorValue(id, params) produces each value the listener stores.
     */
    private IMonitor monitorObject;

    private ArrayList paramList;

    /**
     * Parameters for the single collection made when staticMonitorParamMap is empty.
     */
    private HashMap commonParam;

    private String graphType;

    /**
     * Maps a parameter label to an argument map; when non-empty the listener collects once per
     * entry and stores the label in the JKCS column. A null map makes the size check throw, which
     * the listener logs.
     */
    private HashMap staticMonitorParamMap;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public ArrayList getParamList()
    {
        return paramList;
    }

    public boolean isRealTimeEnabled()
    {
        return realTimeEnabled;
    }

    public boolean isStaticEnabled()
    {
        return staticEnabled;
    }

    public String getStaticMonitorType()
    {
        return staticMonitorType;
    }

    public String getStaticMonitorTimer()
    {
        return staticMonitorTimer;
    }

    public IMonitor getMonitorObject()
    {
        return monitorObject;
    }

    public void setMonitorObject(IMonitor monitorObject)
    {
        this.monitorObject = monitorObject;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setParamList(ArrayList paramList)
    {
        this.paramList = paramList;
    }

    public void setRealTimeEnabled(boolean realTimeEnabled)
    {
        this.realTimeEnabled = realTimeEnabled;
    }

    public void setStaticEnabled(boolean staticEnabled)
    {
        this.staticEnabled = staticEnabled;
    }

    public void setStaticMonitorTimer(String staticMonitorTimer)
    {
        this.staticMonitorTimer = staticMonitorTimer;
    }

    public void setStaticMonitorType(String staticMonitorType)
    {
        this.staticMonitorType = staticMonitorType;
    }

    public HashMap getCommonParam()
    {
        return commonParam;
    }

    public void setCommonParam(HashMap commonParam)
    {
        this.commonParam = commonParam;
    }

    public String getGraphType()
    {
        return graphType;
    }

    public void setGraphType(String graphType)
    {
        this.graphType = graphType;
    }

    public HashMap getStaticMonitorParamMap()
    {
        return staticMonitorParamMap;
    }

    public void setStaticMonitorParamMap(HashMap staticMonitorParamMap)
    {
        this.staticMonitorParamMap = staticMonitorParamMap;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("MonitorItemDomain[\r\n").append("id:").append(id).append(
                "\r\n").append("name:").append(name).append("\r\n").append(
                "description:").append(description).append("\r\n").append(
                "realTimeEnabled:").append(realTimeEnabled).append("\r\n")
                .append("staticEnabled:").append(staticEnabled).append("\r\n")
                .append("staticMonitorType:").append(staticMonitorType).append(
                        "\r\n").append("staticMonitorTimer:").append(
                        staticMonitorTimer).append("\r\n").append(
                        "staticMonitorParamMap:").append(staticMonitorParamMap)
                .append("\r\n").append("paramList:").append(paramList).append(
                        "\r\n").append("graphType:").append(graphType).append(
                        "\r\n").append("]");

        return sb.toString();
    }
}
