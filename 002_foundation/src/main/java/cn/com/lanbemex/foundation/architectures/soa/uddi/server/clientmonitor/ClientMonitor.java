/*
 * Keeps, for one client channel, a bounded first-in first-out history of request records and a
 * count of the failed records it currently holds, and renders that history as an HTML table.
 * addInstance is the synchronized writer: it reads the size limit from UDDIManager on every call,
 * evicts the oldest records to make room, and keeps failCount in step with each eviction and
 * addition. warnFlag is separate state that the fail monitor thread reads and resets so that one
 * warning is raised per failure episode.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;

import java.util.LinkedList;

public class ClientMonitor {

	
	/**
	 * Number of records in instanceList whose success flag is false; only addInstance adjusts it.
	 */
	private int failCount=0;
	
	private LinkedList instanceList;
	
	private String clientName;
	
	/**
	 * Starts true so the first failure episode can raise a warning.
	 */
	private boolean warnFlag=true;//是否进行报警
	
	
	public ClientMonitor(String clientName)
	{
		this.clientName=clientName;
		this.instanceList=new LinkedList();
	}


	/**
	 * @param clientName The clientName to set.
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}


	/**
	 * @param warnFlag The warnFlag to set.
	 */
	public void setWarnFlag(boolean warnFlag) {
		this.warnFlag = warnFlag;
	}


	/**
	 * 添加实例信息，如果实例超过一定允许的大小，那么将第一个进行清除
	 * @param instance
	 */
	public synchronized void addInstance(ClientRequestInstance instance)
	{
		int size=this.instanceList.size();
		int maxSize=UDDIManager.getInstance().getInstanceCacheSize();
		
		// A limit of zero or less disables the history: the list is emptied and the new record is
		// not stored, while failCount keeps its value.
		if(maxSize<=0)
			this.instanceList.clear();
		else
		{
			if(size>=maxSize)
			{
				// Removes enough of the oldest records to leave one free slot; with size 10 and
				// limit 8 it removes 3, leaving 7, and the add below makes 8. Each evicted failure
				// lowers failCount, which is floored at 0.
				for(int i=0;i<(size-maxSize+1);i++)
				{
					ClientRequestInstance tmp=(ClientRequestInstance)this.instanceList.removeFirst();
					if(!tmp.isSuccess())
					{
						failCount--;
						if(failCount<0)
							failCount=0;
					}
				}
			}
			
			
			instanceList.addLast(instance);
			if(!instance.isSuccess())
			   failCount++;
		}		
	}
	
	/**
	 * @return Returns the failCount.
	 */
	public int getFailCount() {
		return failCount;
	}
	
	
	/**
	 * @return clientName The clientName to get.
	 */
	public String getClientName() {
		return clientName;
	}
	
	
	/**
	 * @return Returns the instanceList.
	 */
	public LinkedList getInstanceList() {
		return instanceList;
	}
	
	
	/**
	 * @return Returns the warnFlag.
	 */
	public boolean isWarnFlag() {
		return warnFlag;
	}
	
	
	/**
	 * 得到字符串，logo消息
	 * @return
	 */
	public String toString()
	{
		ClientMonitor cm=this;
		StringBuffer main=new StringBuffer();
		

		
		// The client name and every text field pass through escapeHtml before entering the markup,
		// while fail count, waste time and the success flag go in as plain values.
		main.append("<p><div align=\"center\">当前渠道为["+"<font color=red>"+escapeHtml(this.clientName)+"</font>],"+
				    "队列大小为："+cm.getInstanceList().size()+"，运行失败数为:["+"<font color=red>"+cm.getFailCount()+"</font>]</div></p>");
		
		main.append("<TABLE cellSpacing=0 borderColorDark=#ffffff cellPadding=0 width=\"100%\"borderColorLight=#000000 border=1>");
		main.append("<tr class=\"tr\">");
		main.append("  <td>序号</td>");
		main.append("  <td>开始时刻</td>");
		main.append("  <td>渠道</td>");
		main.append("  <td>SOA服务ID</td>");
		main.append("  <td>业务类别</td>");
		main.append("  <td>数据量级别</td>");
		main.append("  <td>请求SOA容器版本</td>");
		main.append("  <td>令牌申请结果</td>");
		main.append("  <td>耗时</td>");
		main.append("  <td>错误信息</td>");
		main.append("  <td>是否成功</td>");		
		main.append("</tr>");		
		
		for(int i=0;i<cm.getInstanceList().size();i++)
		{
			ClientRequestInstance tmp=(ClientRequestInstance)cm.getInstanceList().get(i);
			
			main.append("<tr class=\"tr\">");
			main.append("  <td>"+(i+1)+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getBeginTime())+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getClientName())+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getServiceId())+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getBusinessTypeValue())+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getDataSizeValue())+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getSoaContainerVersion())+"</td>");
			
			// A missing result gets a non-breaking space so the cell keeps its border instead of
			// showing the text null.
			if(tmp.getResult()==null)
				main.append("  <td>&nbsp;</td>");
			else
				main.append("  <td>"+escapeHtml(tmp.getResult())+"</td>");
			
			main.append("  <td>"+tmp.getWasteTime()+"</td>");
			main.append("  <td>"+escapeHtml(tmp.getError())+"</td>");
						
			main.append("  <td>"+tmp.isSuccess()+"</td>");
			
			main.append("</tr>");
		}
		
		main.append("</TABLE>");
		
		return main.toString();
	}
	
	/**
	 * 将文本转换为HTML实体
	 * @param value
	 * @return
	 */
	private static String escapeHtml(Object value)
	{
		// String.valueOf turns a null field into the text null instead of failing.
		String s=String.valueOf(value);
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
