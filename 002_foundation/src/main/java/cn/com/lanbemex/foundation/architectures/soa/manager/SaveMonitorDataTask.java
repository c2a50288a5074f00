/*
 * Writes one service instance's run record into the xt_soa table as a thread-pool task. run builds
 * a single insert from the instance's thread, service, client and user fields, start and end
 * times, waste time, success flag and error, plus the manager's current running and error counts
 * and this host's address, then executes it on the given database.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SaveMonitorDataTask extends AbstractTask {

	private String databaseName;

	private ServiceInstance instance;

	public SaveMonitorDataTask(String databaseName, ServiceInstance instance) {
		this.databaseName = databaseName;
		this.instance = instance;
	}

	@Override
	public void reset() {
	}

	@Override
	public void run(Object object) {

		// Stays empty if the local address cannot be resolved; the row is still written.
		String server_ip = "";

		try {
			server_ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}

		IDAO dao = DAOFactory.getInstance().getDao();

		String error = instance.getError();

		String sfcg = "N";

		if (instance.isSuccess()) {
			sfcg = "Y";
		}

		// The id comes from an Oracle-style sequence and both times go through to_date with
		// yyyy-MM-dd hh24:mi:ss, so getRunTime and getJssj must yield text in that form; the two
		// counts are read when the task runs, not when the instance finished.
		String sql = "insert into xt_soa" + "(id, thread_name, service_id,client_ip,invoke_user, kssj, jssj, waste_time,"
				+ "CONCURRENCY_COUNT,CACHE_ERROR_COUNT, sfcg, exception,server_ip,agent_name)" + "values(seq_soa_monitor_id.nextval,'" + SqlFormat.analyseString(instance.getThreadName()) + "','"
				+ SqlFormat.analyseString(instance.getServiceId()) + "','" + SqlFormat.analyseString(instance.getServiceContext().getClientIp()) + "','"
				+ SqlFormat.analyseString(instance.getServiceContext().getUserId()) + "'," + "to_date('" + instance.getRunTime() + "','yyyy-MM-dd hh24:mi:ss'),to_date('"
				+ instance.getJssj() + "','yyyy-MM-dd hh24:mi:ss')," + instance.getWasteTime() + "," + SoaServiceManager.getInstance().getRunningServiceInstanceCount() + ","
				+ SoaServiceManager.getInstance().getErrorServiceInstanceCount() + ",'" + sfcg + "','" + SqlFormat.analyseString(error) + "','" + server_ip + "','"
				+ SqlFormat.analyseString(instance.getServiceContext().getAgentName()) + "')";

		DAOResult drs = dao.executeUpdateSqlClauseByDatabase(this.databaseName, "", sql);
		// A failed insert is only logged, never retried or thrown.
		if (!drs.isSuccess()) {
			LogMgr.error(getClass(), drs.getError());
		}
	}
}
