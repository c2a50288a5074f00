/*
 * Resolves a single monitor variable written as getValue(itemId, key=value;...) to that item's
 * current value through the MonitorManager instance.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.compiler.AbstractVarParser;

import java.util.ArrayList;

/**
 * 监控变元解析器,获取监控相应的指标的动态值
 */
public class MonitorVarParser extends AbstractVarParser {

    public ArrayList parseComplex(Object paramObject, String expression) throws Exception {
        throw new java.lang.UnsupportedOperationException("Method parseComplex() not yet implemented.");
    }

    public String parseSingle(Object paramObject, String expression)
               throws Exception {
        int leftFlagIndex = expression.indexOf("(");
        // The argument list is taken to end just before the last character, so the closing
        // parenthesis is expected there; an expression without "(" is rejected.
        int rightFlagIndex = expression.length() - 1;

        if ((leftFlagIndex == -1) || (rightFlagIndex == -1)) {
            throw new Exception(new StringBuffer("系统发现非法变元:").append(expression).append(",拒绝解析!").toString());
        }

        String functionName = expression.substring(0, leftFlagIndex);
        // Example: "getValue(ThreadPool_Wait, PoolName=p1)" gives function name "getValue" and
        // context "ThreadPool_Wait, PoolName=p1".
        String context = expression.substring(leftFlagIndex + 1, rightFlagIndex);

        if (functionName.equalsIgnoreCase("getValue")) {
            // Only the first comma separates the id from the parameters; the function name matches
            // ignoring case, and any other name is rejected below.
            int index = context.indexOf(",");
            String id = context.substring(0, index).trim();
            String param = context.substring(index + 1).trim();

            // getInstance builds the manager from the default configuration if none exists yet.
            return MonitorManager.getInstance().getMonitorValue(id, param);
        }

        throw new Exception(new StringBuffer("系统发现非法变元:").append(expression).append(",拒绝解析!").toString());
    }

    public void reset() {
    }
}
