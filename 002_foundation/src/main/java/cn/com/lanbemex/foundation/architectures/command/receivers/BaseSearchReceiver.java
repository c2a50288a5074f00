/*
 * Adds helpers for search receivers that store a result list or a DataSet in the client command's
 * output map and read the paging parameters.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.dao.DataSet;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseSearchReceiver extends BaseReceiver
{

    public BaseSearchReceiver()
    {
    }

    public void setOut(ArrayList resultList, String resultName)
    {
        setOut(resultList, resultName, -1);
    }

    /**
     * Stores the list under "result_" plus the task name, and the row count as a string under that
     * key plus "_rowCount". Task "user" gives the keys "result_user" and "result_user_rowCount".
     * The output map is created first when it is absent, and the two-argument form stores -1.
     */
    public void setOut(ArrayList resultList, String taskName, int rowCount)
    {
        HashMap map = getClientCommand().getOutPutDataMap();
        if(map == null)
        {
            map = new HashMap();
            getClientCommand().setOutPutDataMap(map);
        }
        getClientCommand().getOutPutDataMap().put((new StringBuilder()).append("result_").append(taskName).toString(), resultList);
        getClientCommand().getOutPutDataMap().put((new StringBuilder()).append("result_").append(taskName).append("_rowCount").toString(), String.valueOf(rowCount));
    }

    public ArrayList getDivPagesParams()
    {
        // The list always holds two Integers, page lines first and then page id. A missing
        // parameter reads as "", which fails to parse, so the defaults 20 and 1 apply, as they do
        // for text such as "abc".
        ArrayList alParam = new ArrayList();
        try
        {
            alParam.add(new Integer(getParam("pageLines")));
        }
        catch(NumberFormatException nfe)
        {
            alParam.add(new Integer(20));
        }
        try
        {
            alParam.add(new Integer(getParam("pageId")));
        }
        catch(NumberFormatException ex)
        {
            alParam.add(new Integer(1));
        }
        return alParam;
    }

    public void setOutDataSet(DataSet dataSet, String taskName)
    {
        HashMap map = getClientCommand().getOutPutDataMap();
        if(map == null)
        {
            map = new HashMap();
            getClientCommand().setOutPutDataMap(map);
        }
        getClientCommand().getOutPutDataMap().put((new StringBuilder()).append("result_").append(taskName).toString(), dataSet);
        // Unlike setOut, this takes the row count from the DataSet's total row number.
        getClientCommand().getOutPutDataMap().put((new StringBuilder()).append("result_").append(taskName).append("_rowCount").toString(), String.valueOf(dataSet.getTotalRowNum()));
    }
}
