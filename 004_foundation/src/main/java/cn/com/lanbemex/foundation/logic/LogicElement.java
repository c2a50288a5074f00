package cn.com.lanbemex.foundation.logic;

/**
 * One logic entry. name is the lookup key, handler names a HandlerElement, and configStr is the
 * element's inner XML handed to that handler.
 */
public class LogicElement {
	private String name;
	
	private String handler;
	
	private String configStr;

	public LogicElement() {
		super();
	}
	/**
	 * @return Returns the configStr.
	 */
	public String getConfigStr() {
		return configStr;
	}
	/**
	 * @return Returns the handler.
	 */
	public String getHandler() {
		return handler;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param configStr The configStr to set.
	 */
	public void setConfigStr(String configStr) {
		this.configStr = configStr;
	}
	/**
	 * @param handler The handler to set.
	 */
	public void setHandler(String handler) {
		this.handler = handler;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
