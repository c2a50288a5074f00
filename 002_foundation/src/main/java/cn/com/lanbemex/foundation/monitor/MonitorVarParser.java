/*
 * Resolves a monitor variable of the form getValue(indicator, param) by splitting off the method
 * name and its two arguments and asking the MonitorManager singleton for the value; other method
 * names raise an exception.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.compiler.AbstractVarParser;

import java.util.ArrayList;

public class MonitorVarParser extends AbstractVarParser {

    public String parseSingle(Object data, String var) throws Exception {
        int index1 = var.indexOf("(");
        int index2 = var.length() - 1;
        if (index1 == -1 || index2 == -1) {
            throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
        } else {
            String method = var.substring(0, index1);
            String param = var.substring(index1 + 1, index2);
            if (method.equalsIgnoreCase("getValue")) {
                // The arguments are split at the first comma, so "getValue(cpu, disk, c)" yields
                // indicator "cpu" and param "disk, c".
                int idx = param.indexOf(",");
                String jkzb = param.substring(0, idx).trim();
                String jk_param = param.substring(idx + 1).trim();
                return MonitorManager.getInstance().getMonitorValue(jkzb, jk_param);
            } else {
                throw new Exception("系统发现非法变元:" + var + ",拒绝解析!");
            }
        }
    }

    public void reset() {

    }

    public ArrayList parseComplex(Object data, String var) throws Exception {
        throw new UnsupportedOperationException("Method parseComplex() not yet implemented.");
    }

}
