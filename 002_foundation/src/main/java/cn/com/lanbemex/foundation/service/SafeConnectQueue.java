/*
 * Holds idle ConnectSession objects ordered by last-active time, oldest first. It counts sessions
 * added and not yet released, so the running count is total minus idle.
 */
package cn.com.lanbemex.foundation.service;

import java.util.LinkedList;

public class SafeConnectQueue {
	private LinkedList list=new LinkedList();
	int totalConnection=0;
	public synchronized void putNewConnectSession(ConnectSession v){
		
		if(v==null){
			return;
		}
		totalConnection++;
		
		addContainer(v);
	}
	public synchronized void returnConnectSession(ConnectSession connectSession){
		if(connectSession==null){
			return;
		}
		addContainer(connectSession);
		
	}
	private void addContainer(ConnectSession connectSession){
		int pos=-1;
		for(int i=0;i<list.size();i++){
			ConnectSession cc=(ConnectSession)list.get(i);
			// Inserts before the first strictly newer session, so equal times keep arrival order
			// and getConnectSession always removes the least recently active one.
			if(connectSession.getLastActiveDate().getTime()<cc.getLastActiveDate().getTime()){
				pos=i;
				break;
			}
		}
		if(pos>=0){
			list.add(pos,connectSession);
		}
		else{
			list.addLast(connectSession);
		}
	}
	public synchronized ConnectSession getConnectSession(){
		if(list.size()==0){
			return null;
		}
		return (ConnectSession)list.removeFirst();
	}
	public synchronized boolean isEmpty(){
		return list.isEmpty();
	}	
	public synchronized int getRunningSize(){
		// E.g. 5 added and 2 idle gives 3 in use; returned sessions do not change the total.
		return totalConnection-list.size();
	}
	public synchronized int size(){
		return list.size();
	}
	public synchronized int getTotalConnection() {
		return totalConnection;
	}
	public synchronized void releaseOneConnect(){
		if(totalConnection>0){
			totalConnection--;
		}
	}
}
