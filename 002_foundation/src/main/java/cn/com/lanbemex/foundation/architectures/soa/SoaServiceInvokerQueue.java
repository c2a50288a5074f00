/*
 * Keeps a bounded, class-wide list of calls whose wasteTime exceeded a threshold, each stored as a
 * map of strings for SoaServiceInvokerMonitor to read through getAllInvokers. Both methods
 * synchronize on the class, and the threshold is read once when the class loads.
 */
package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SoaServiceInvokerQueue {

    /**
     * Defaults to 10000 and is replaced in the static block when soa_log_waste_time_limit is set;
     * the test is strict, so a wasteTime of exactly 10000 is not recorded.
     */
    static long  logWasteTimeLimit=10000;
    /**
     * The trim runs before the add and tests size > 300: at size 300 a record is added to make
     * 301, and at 301 one is removed first, so the list holds at most 301 records.
     */
    private static final int MAX_MONITOR_RECORD=300;

    private static final SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static synchronized void  addSoaInvokeInstance(Map invokeResult,long wasteTime,String serviceId,String serverIp,int serverPort,Date startime,long execServiceTime){
        //超过最大监控记录的时候删除第一条进行腾笼换鸟
    	if(queue.size()>MAX_MONITOR_RECORD)
    		queue.removeFirst();
    	if(wasteTime>logWasteTimeLimit){
    		Map monitordata=new HashMap();
    		monitordata.put("serviceid",serviceId);
    		monitordata.put("serverip",serverIp);
    		monitordata.put("serverport",new Integer(serverPort).toString());
    		monitordata.put("wastetime",new Long(wasteTime).toString());
    		monitordata.put("requesttoken",invokeResult.get(Constants.JDLS_SOA_SCTP_REQUEST_TOKEN_WASTE_TIME));
    		monitordata.put("UDDIServerWasteTime",invokeResult.get("requestTokenUDDIServerWasteTime"));
    		monitordata.put("exectime",invokeResult.get(Constants.JDLS_SOA_SCTP_SOA_SERVER_EXECUTE_TOTAL_WASTE_TIME));
    		monitordata.put("exectime2",new Long(execServiceTime).toString());
    		String error=(String)invokeResult.get("error");
    		// This is the same success rule TestUDDIServerThread uses: an empty error as
    		// StringUtil.isNullString judges it, "0" or "00000000".
    		boolean success=StringUtil.isNullString(error)||"0".equals(error)||"00000000".equals(error);
    		monitordata.put("success",success?"成功":"失败");
    		monitordata.put("startime",df.format(startime));
            
            //如果超过阀值，将记录记入LinkedList。
    		queue.addLast(monitordata);
        }

    }

    public synchronized static LinkedList getAllInvokers()
    {
        return  (LinkedList)queue.clone();
    }
    private static LinkedList queue = new LinkedList();
    static {
        String soa_log_waste_time_limit = AppEnv.getParameter("soa_log_waste_time_limit");
        if (!StringUtil.isNullString(soa_log_waste_time_limit))
        {
            // A value that is not a whole number makes parseLong throw during class
            // initialisation, so the class fails to load.
            logWasteTimeLimit=Long.parseLong(soa_log_waste_time_limit);
        }
    }

}
