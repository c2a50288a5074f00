/*
 * Action a guard runs when GuardListener finds its condition true.
 */
package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;

/**
 * 监考动作
 */
public interface IGuard extends Serializable {
	public void doAction(GuardDomain domain);
}
