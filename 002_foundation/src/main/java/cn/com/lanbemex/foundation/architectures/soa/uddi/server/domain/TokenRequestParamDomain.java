package cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;

/**
 *   功能描述：令牌申请的总体参数,以XML的token-request-param节点保存
 *   (时间单位:秒;maxHoldTokentime在内存中以毫秒保存)
 */
public class TokenRequestParamDomain implements Serializable{
	private static final long serialVersionUID = 1L;
	private int totalTokenNum;//令牌总数
	private int tokenRequestTimeout;//申请令牌等待超时(秒)
	private int tokenReturnTimeout;//令牌归还超时(秒)
	private int maxHoldTokentime;//令牌最大占用时间(毫秒),超过即为超期令牌
	private int isolationMinToken;//超期令牌数达到此值时隔离容器
	private int releaseMaxToken;//超期令牌数不大于此值时释放容器
	private int busyWarningTimer;//负荷报警时长(秒)
	private int warningIdlePercent;//空闲令牌比例的报警阀值

	public TokenRequestParamDomain(String xml) {
		XmlNode node=XmlUtil.getFirstElementNode(xml,"token-request-param");
		// Without the element, every field stays 0.
		if(node!=null){
			totalTokenNum=getInt(node,"totalTokenNum");
			tokenRequestTimeout=getInt(node,"tokenRequestTimeout");
			tokenReturnTimeout=getInt(node,"tokenReturnTimeout");
			// Kept in milliseconds: maxHoldTokentime="30" becomes 30000.
			maxHoldTokentime=getInt(node,"maxHoldTokentime")*1000;
			isolationMinToken=getInt(node,"isolationMinToken");
			releaseMaxToken=getInt(node,"releaseMaxToken");
			busyWarningTimer=getInt(node,"busyWarningTimer");
			warningIdlePercent=getInt(node,"warningIdlePercent");
		}
	}

	private static int getInt(XmlNode node,String name){
		String s=node.getAttribute(name);
		// A missing or blank attribute gives 0; non-numeric text throws NumberFormatException.
		return StringUtil.isNullString(s)?0:Integer.parseInt(s.trim());
	}

	public int getTotalTokenNum() { return totalTokenNum; }
	public void setTotalTokenNum(int totalTokenNum) { this.totalTokenNum = totalTokenNum; }
	public int getTokenRequestTimeout() { return tokenRequestTimeout; }
	public void setTokenRequestTimeout(int tokenRequestTimeout) { this.tokenRequestTimeout = tokenRequestTimeout; }
	public int getTokenReturnTimeout() { return tokenReturnTimeout; }
	public void setTokenReturnTimeout(int tokenReturnTimeout) { this.tokenReturnTimeout = tokenReturnTimeout; }
	public int getMaxHoldTokentime() { return maxHoldTokentime; }
	/**
	 * Takes milliseconds, the unit used in memory, not the seconds used in the XML.
	 */
	public void setMaxHoldTokentime(int maxHoldTokentime) { this.maxHoldTokentime = maxHoldTokentime; }
	public int getIsolationMinToken() { return isolationMinToken; }
	public void setIsolationMinToken(int isolationMinToken) { this.isolationMinToken = isolationMinToken; }
	public int getReleaseMaxToken() { return releaseMaxToken; }
	public void setReleaseMaxToken(int releaseMaxToken) { this.releaseMaxToken = releaseMaxToken; }
	public int getBusyWarningTimer() { return busyWarningTimer; }
	public int getWarningIdlePercent() { return warningIdlePercent; }

	/**
	 * 功能描述：将本对象以XML格式封装
	 */
	public String toString(){
		// maxHoldTokentime is converted back to seconds (30000 gives "30"), so the output parses
		// to the same values.
		return "  <token-request-param "+
				"totalTokenNum=\""+totalTokenNum+"\" "+
				"tokenRequestTimeout=\""+tokenRequestTimeout+"\" "+
				"tokenReturnTimeout=\""+tokenReturnTimeout+"\" "+
				"maxHoldTokentime=\""+(maxHoldTokentime/1000)+"\" "+
				"isolationMinToken=\""+isolationMinToken+"\" "+
				"releaseMaxToken=\""+releaseMaxToken+"\" "+
				"busyWarningTimer=\""+busyWarningTimer+"\" "+
				"warningIdlePercent=\""+warningIdlePercent+"\" />";
	}
}
