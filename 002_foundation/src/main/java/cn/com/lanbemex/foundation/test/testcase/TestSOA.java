/*
 * Runs a select against the database "qqdb" through DAOManager and prints details of the seventh
 * column of the first row: whether StringUtil treats it as empty if it is a String, otherwise its
 * runtime class and value.
 */
package cn.com.lanbemex.foundation.test.testcase;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;

public class TestSOA extends BaseTestCaseForSOA {

    public void testQueryCategoryService() {
        DAOResult drs = DAOManager.getInstance().executeSelectSqlClauseByDatabase("qqdb", "",
            "select RJ_ID,RJ_DM,RJJM,RJ_MC,SSRJ_ID,FBXX_MD5,FBWJ_NR,FZXSJKHTZ_1 from CPGL_RJJBXX where STATUS=1");
        ArrayList al = drs.getFirstSqlResultList();

        // The first row is itself a list of column values in select order, so index 6 is FBWJ_NR;
        // the test prints results and asserts nothing.
        ArrayList temp = (ArrayList) al.get(0);

        if (temp.get(6) instanceof String) {
            System.out.println(StringUtil.isNullString((String) temp
                    .get(6)));
        } else {
            System.out.println(temp.get(6).getClass());
            System.out.println(temp
                    .get(6));
        }
    }
}
