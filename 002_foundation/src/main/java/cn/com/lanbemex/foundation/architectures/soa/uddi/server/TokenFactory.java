/*
 * Keeps the tokens issued for containers. A static table maps every token number to its Token, and
 * the running table of the single instance maps only the tokens currently held. createToken fills
 * the static table and the container's own list, while Token.doRequest and doReturn add entries to
 * and remove them from the running table. The instance is created on the first getInstance call.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 令牌工厂
 * 
 */
public class TokenFactory {
	// 对象引用
	private static TokenFactory factory = null;
	// 令牌表(编号,令牌)
	private static Hashtable tokenMap = new Hashtable();
	//运行令牌表(编号,令牌)
	private Hashtable runningTokenMap = new Hashtable();

	// 构造方法
	private TokenFactory() {
		super();
	}

	// 取得此对象
	public static TokenFactory getInstance() {
		if (factory == null) {
			factory = new TokenFactory();
		}
		return factory;
	}

	// 取得令牌表
	public Hashtable getTokenMap() {
		// Returns the live table, which callers such as the timeout monitor iterate directly.
		return tokenMap;
	}
	
	//追加运行令牌到运行令牌表中
	public void addRunningToken(Token token){
		// Updates lock on the table object itself.
		synchronized (runningTokenMap) {
			runningTokenMap.put(token.getTokenNo(), token);
		}
	}
	
	//从运行令牌表中删除运行令牌
	public void removeRunningToken(String no){
		synchronized (runningTokenMap) {
			runningTokenMap.remove(no);
		}
	}
	
	//取得运行令牌表
	public Hashtable getRunningTokenMap(){
		return runningTokenMap;
	}
	
	//创建令牌编号
	private String createTokenNo(ContainerDomain cd, int i){
		// E.g. container "c1" and index 3 give "c1_token_3".
		return cd.getName()+"_token_"+i;
	}

	// 为指定的容器域对象创建指定数量的令牌
	public void createToken(ContainerDomain cd, int num) {
		//为容器域对象创建需要总数量的令牌
		for(int i=1;i<=num;i++){
			Token token = new Token();
			token.setContainerName(cd.getName());
			token.setTokenNo(createTokenNo(cd, i));				
			// 将新建的令牌放入令牌表
			tokenMap.put(token.getTokenNo(), token);
			// 将新建的令牌放入容器域对象的令牌表
			cd.addToken(token.getTokenNo());
		}
		LogMgr.debug(this.getClass(), "已经为容器["+cd.getName()+"]创建令牌["+num+"]个!");
	}

	// 根据令牌编号取得令牌
	public Token getToken(String no) {
		Token tk = (Token) tokenMap.get(no);
		return tk;
	}

	// 根据令牌编号删除令牌
	public Token removeToken(String no) {
		Token tk = (Token) tokenMap.remove(no);
		return tk;
	}

	// 取得指定名称容器的正在运行的令牌数量
	public int getRunningTokenCount(String name) {
		// Counts by scanning every token and matching the container name ignoring case, so the
		// cost grows with the total number of tokens.
		int i = 0;
		Iterator iterator = tokenMap.keySet().iterator();
		while (iterator.hasNext()) {
			String no = (String) iterator.next();
			Token tk = (Token) tokenMap.get(no);
			if (tk.isRunning()
					&& tk.getContainerName().equalsIgnoreCase(name)) {
				i++;
			}
		}
		return i;
	}

	// 重置令牌表
	public void setTokenMap(Hashtable tokenMap) {
		// Replaces the static table, which every user of the class then sees.
		TokenFactory.tokenMap = tokenMap;
	}

	// 重置运行令牌表
	public void setRunningTokenMap(Hashtable runningTokenMap) {
		this.runningTokenMap = runningTokenMap;
	}
}
