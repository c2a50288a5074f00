package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.architectures.command.actions.BaseSearchAction;

/**
 * 测试Action
 */
public class TestAction extends BaseSearchAction {
}
