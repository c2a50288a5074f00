/*
 * Holds one SEQUENCE of a verify rule: its RULE list plus optional success and failure plug-ins.
 * Each setter keeps the class name and at once instantiates the named class through its
 * no-argument constructor, so plug-ins are created once, while rules load.
 */
package cn.com.lanbemex.foundation.verifyparser;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * VERIFY规则或者规则组
 */
public class VerifySequenceElement implements Serializable {

	/*
	 * VERIFY运行时的列表
	 */
	private ArrayList rules;

	/*
	 * 运行成功后的bean,做为插件机制
	 */
	private IVerifyPlugIn onSuccessPlugIn;

	/*
	 * 运行成功后的bean,做为插件机制
	 */
	private String onSuccessName;

	/*
	 * 运行失败后的bean,做为插件机制
	 */
	private IVerifyPlugIn onFailPlugIn;

	/*
	 * 运行失败后的bean,做为插件机制
	 */
	private String onFailName;

	/**
	 * @return 返回 onFailClass。
	 */
	public IVerifyPlugIn getOnFailClass() {
		// Returns the plug-in instance, not a Class object.
		return onFailPlugIn;
	}

	/**
	 * @return 返回 onSuccessClass。
	 */
	public IVerifyPlugIn getOnSuccessClass() {
		return onSuccessPlugIn;
	}

	/**
	 * @return 返回 rules。
	 */
	public ArrayList getRuleList() {
		return rules;
	}

	/**
	 * @param onFail
	 *            要设置的 onFail。
	 */
	public void setOnFail(String onFail) {
		this.onFailName = onFail;
		// A name that StringUtil.isNullString accepts clears the plug-in; any error while loading,
		// constructing or casting the class to IVerifyPlugIn is printed and leaves the plug-in
		// null, while onFailName still keeps the text.
		if (StringUtil.isNullString(onFail)) {
			this.onFailPlugIn = null;
			return;
		} else {
			try {
				Class c = Class.forName(onFail);
				Object o = c.newInstance();
				onFailPlugIn = (IVerifyPlugIn) o;
			} catch (Exception e) {
				e.printStackTrace();
				onFailPlugIn = null;
			}
		}
	}

	/**
	 * @param onSuccess
	 *            要设置的 onSuccess。
	 */
	public void setOnSuccess(String onSuccess) {
		this.onSuccessName = onSuccess;
		// Same handling as setOnFail: a failure is printed and leaves onSuccessPlugIn null instead
		// of stopping the rule load.
		if (StringUtil.isNullString(onSuccess)) {
			this.onSuccessPlugIn = null;
			return;
		} else {
			try {
				Class c = Class.forName(onSuccess);
				Object o = c.newInstance();
				onSuccessPlugIn = (IVerifyPlugIn) o;
			} catch (Exception e) {
				e.printStackTrace();
				onSuccessPlugIn = null;
			}
		}
	}

	/**
	 * @param rules
	 *            要设置的 rules。
	 */
	public void setRuleList(ArrayList rules) {
		this.rules = rules;
	}
}
