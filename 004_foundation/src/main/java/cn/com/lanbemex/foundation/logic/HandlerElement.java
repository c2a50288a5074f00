package cn.com.lanbemex.foundation.logic;

/**
 * One handler entry read from a logic config file. When poolName is empty, LogicManager creates a
 * new instance of type on every lookup.
 */
public class HandlerElement {
	private String name;
	private String poolName;
	private String type;

	public HandlerElement() {
		super();
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the poolName.
	 */
	public String getPoolName() {
		return poolName;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param poolName The poolName to set.
	 */
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
