/*
 * Holds the state of one token, which stands for one unit of a container's capacity: its number,
 * owning container, whether it is held, when it was taken, and the client, service and rule values
 * of the current holder. doRequest marks the token held, increments the running counts of the
 * client and of any named business or data rule, and adds the token to TokenFactory's running
 * table. doReturn undoes each of those steps and clears the holder fields. The running flag guards
 * both methods, so a repeated request or return has no effect. toString renders the token as one
 * XML element.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.TokenSelectRuleDomain;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.Serializable;

public class Token implements Serializable {
	private static final long serialVersionUID = 1L;
	// 令牌编号
	private String tokenNo;
	// 令牌所属的容器名称
	private String containerName;
	// 此令牌是否已经获得
	private boolean running = false;
	// 获得此令牌的时间
	private long getTime = 0;
	// 正在运行此令牌的客户端名称
	private String clientName = "";
	// 正在使用此令牌的服务ID
	private String serviceId = "";
	//创建时间
	private String createDate;
	
	// 业务规则数值
	private String businessRuleValue = "";
	// 数据量规则数值
	private String dataRuleValue = "";
	
	public Token(){
		// The creation date is set once, here, from SysUtil and never changed afterwards.
		this.createDate =SysUtil.getSysDate24();
	}
	
	public void setTokenNo(String no) {
		this.tokenNo = no;
	}

	public void setContainerName(String name) {
		this.containerName = name;
	}

	public void setBusinessRuleValue(String businessRuleValue) {
		this.businessRuleValue = businessRuleValue;
	}

	public void setDataRuleValue(String dataRuleValue) {
		this.dataRuleValue = dataRuleValue;
	}

	public String getTokenNo() {
		return tokenNo;
	}

	public String getContainerName() {
		return containerName;
	}

	/**
	 * Milliseconds the token has been held; e.g. taken at 1000 and asked at 4500 it gives 3500,
	 * and an idle token gives 0.
	 */
	public long getWasteTime() {
		if (!this.isRunning()) {
			return 0;
		}
		long sss = System.currentTimeMillis() - this.getTime;
		// A zero or negative difference, as when the clock moves back, is reported as 0.
		if (sss > 0) {
			return sss;
		}
		return 0;
	}

	public boolean isRunning() {
		return running;
	}

	public String getClientName() {
		return clientName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getCreateDate() {
		return createDate;
	}



	public String getBusinessRuleValue() {
		return businessRuleValue;
	}

	public String getDataRuleValue() {
		return dataRuleValue;
	}

	/**
	 * Each successful call increments counters that only doReturn decrements, so every acquisition
	 * must be paired with one return to keep the counts right.
	 */
	public void doRequest(String clientName, String serviceId,
			String businessRuleValue, String dataRuleValue) {
		// 已经运行中,就不分配给别的客户端
		if (this.running) {
			return;
		}
		// 记录状态
		this.running = true;
		this.clientName = clientName;
		this.serviceId = serviceId;
		this.businessRuleValue = businessRuleValue;
		this.dataRuleValue = dataRuleValue;
		this.getTime = System.currentTimeMillis();
		
		// 将客户端的运行令牌数+1
		UDDIManager.getInstance().getClientDomain(clientName)
				.incRunningTokenCount();
		// 将本次的业务规则选的策略的运行令牌数+1
		TokenSelectRuleDomain businessRule = null;
		// An empty rule value means no rule was chosen, so no rule counter is touched; doReturn
		// applies the same test.
		if (!StringUtil.isNullString(businessRuleValue)) {
			businessRule = UDDIManager.getInstance().getBusinessRuleDomain()
					.getRule(businessRuleValue);
			businessRule.incRunningTokenCount();
		}

		// 将本次的数据量规则选的策略的运行令牌数+1
		TokenSelectRuleDomain dataRule = null;
		if (!StringUtil.isNullString(dataRuleValue)) {
			dataRule = UDDIManager.getInstance().getDataRuleDomain().getRule(
					dataRuleValue);
			dataRule.incRunningTokenCount();
		}
		// 将本次运行的令牌保存到令牌工厂中
		TokenFactory.getInstance().addRunningToken(this);
	}

	/**
	 * Client and rule lookups are null-checked here, so a client or rule that has since been
	 * removed does not stop the token from being released.
	 */
	public void doReturn() {
		// 已经空闲,不需要归还
		if (!this.isRunning()) {
			return;
		}
		// 将客户端的运行令牌数-1
		ClientDomain clientDomain = UDDIManager.getInstance()
				.getClientDomain(clientName);
		if (clientDomain != null) {
			clientDomain.decRunningTokenCount();
		}
		// 将本次的业务规则选的策略的运行令牌数-1
		if (!StringUtil.isNullString(businessRuleValue)) {
			TokenSelectRuleDomain businessRule = UDDIManager.getInstance()
					.getBusinessRuleDomain().getRule(businessRuleValue);
			if (businessRule != null) {
				businessRule.decRunningTokenCount();
			}
			// The value is cleared once its counter is decremented, so the idle token shows an
			// empty rule in toString.
			businessRuleValue = "";
		}
		// 将本次的数据量规则选的策略的运行令牌数-1
		if (!StringUtil.isNullString(dataRuleValue)) {
			TokenSelectRuleDomain dataRule = UDDIManager.getInstance()
					.getDataRuleDomain().getRule(dataRuleValue);
			if (dataRule != null) {
				dataRule.decRunningTokenCount();
			}
			dataRuleValue = "";
		}
		// 置为空闲状态
		this.running = false;
		this.clientName = "";
		this.serviceId = "";
		this.getTime = 0;
		// 将本次运行的令牌在令牌工厂中删除
		TokenFactory.getInstance().removeRunningToken(this.getTokenNo());
	}

	@Override
	public String toString() {
		ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(
				this.getContainerName());
		// The token counts as valid only while its container is valid and not stopped.
		boolean valid = cd.isValid() && !cd.isStoped();
		// 构造XML数据
		StringBuffer sb = new StringBuffer("");
		// Produces one indented self-closing token element ending in CRLF; nvl is applied to the
		// two rule values.
		sb.append("    <token tokenNo=\"").append(this.tokenNo).append(
				"\" containerName=\"").append(this.containerName).append(
				"\" valid=\"").append(valid).append("\" running=\"").append(
				this.running).append("\" wasteTime=\"").append(
				this.getWasteTime()).append("\" clientName=\"").append(
				this.clientName).append("\" serviceId=\"").append(
				this.serviceId).append("\" businessRuleValue=\"").append(
				StringUtil.nvl(this.businessRuleValue)).append(
				"\" dataRuleValue=\"").append(
				StringUtil.nvl(this.dataRuleValue)).append("\" />\r\n");
		return sb.toString();
	}
	
}
