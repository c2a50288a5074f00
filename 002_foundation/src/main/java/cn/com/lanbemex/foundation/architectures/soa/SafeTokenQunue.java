/*
 * Keeps ConnectSession objects in a first-in first-out list guarded by the instance lock.
 * returnConnectSession appends at the tail, and getConnectSession takes from the head or returns
 * null when the list is empty. A separate counter is read by getTotalConnection and lowered by
 * releaseOneConnect, never below zero.
 */
package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.service.ConnectSession;

import java.util.LinkedList;

public class SafeTokenQunue
{
	private LinkedList list=new LinkedList();

	int totalConnection=0;


public synchronized void putNewConnectSession(String IP,int port)
{
	if(list.contains(IP+":"+port))
	{
		;
	}
	else
	{

	}
}
	/**
	 * 连接输入
	 * @param connectSession ConnectSession
	 */
	public synchronized void returnConnectSession(ConnectSession connectSession)
	{
		// A null session is dropped here, so getConnectSession only returns null when the list is
		// empty.
		if (connectSession == null)
		{
			return;
		}
		list.addLast(connectSession);
	}

	/**
	 * 连接线程队列来自对端的连接
	 * @return ConnectSession
	 */
	public synchronized ConnectSession getConnectSession()
	{
		if(list.size()==0)
		{
			return null;
		}
		return (ConnectSession) list.removeFirst();
	}

	public synchronized boolean isEmpty()
	{
		return list.isEmpty();
	}

	/**
	 * 连接返回连接池中的连接数量
	 * @return int
	 */
	public synchronized int size()
	{
		return list.size();
	}

	/**
	 * 返回总的连接数量
	 * @return int
	 */
	public synchronized int getTotalConnection()
	{
		return totalConnection;
	}

	public synchronized  void releaseOneConnect()
	{
		if (totalConnection > 0)
		{
			totalConnection--;
		}

	}
}
