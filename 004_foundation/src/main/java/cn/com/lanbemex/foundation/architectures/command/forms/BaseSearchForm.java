package cn.com.lanbemex.foundation.architectures.command.forms;

import cn.com.lanbemex.foundation.dao.DataSet;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * 查询FORM基类:带分页参数(每页行数、页码)、查询Action名及用户税务机关,
 * 查询结果按结果名放入request,供页面显示。
 */
public class BaseSearchForm extends BaseForm
{
    private int pageLines;

    private String pageId;

    private String actionMapping;

    private String userRevenues;

    public int getPageLines() {
        return pageLines;
    }

    public void setPageLines(int pageLines) {
        this.pageLines = pageLines;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getActionMapping() {
        return actionMapping;
    }

    public void setActionMapping(String actionMapping) {
        this.actionMapping = actionMapping;
    }

    public String getUserRevenues() {
        return userRevenues;
    }

    public void setUserRevenues(String userRevenues) {
        this.userRevenues = userRevenues;
    }

    /**
     * 结果集(列表)、总记录数及当前页码放入request。
     */
    public void setResult(HttpServletRequest request, String resultName, ArrayList result, int rowCount, int pageId) {
        // Both overloads store through putResult; only the declared type of result differs.
        putResult(request, resultName, result, rowCount, pageId);
    }

    public void setResultDataSet(HttpServletRequest request, String resultName, DataSet result, int rowCount, int pageId) {
        putResult(request, resultName, result, rowCount, pageId);
    }

    /**
     * Sets three attributes. With resultName "list": "list", "list_rowCount" and "list_pageId".
     * The page must read them under the same name.
     */
    private void putResult(HttpServletRequest request, String resultName, Object result, int rowCount, int pageId) {
        request.setAttribute(resultName, result);
        request.setAttribute(resultName + "_rowCount", new Integer(rowCount));
        request.setAttribute(resultName + "_pageId", new Integer(pageId));
    }
}
