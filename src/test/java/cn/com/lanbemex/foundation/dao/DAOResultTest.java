package cn.com.lanbemex.foundation.dao;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.test.testcase.BaseTestCase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * DAOResult as BaseTestCase.listToDrs builds it (the DAO jobs themselves can't run here: DAOManager's
 * path loads SysUtil, whose licence check ends the JVM).
 */
public class DAOResultTest {
    public static class User {
        String name; int age;
        public void setName(String name) { this.name = name; }
        public void setAge(int age) { this.age = age; }
    }

    private static ArrayList row(String... v) { return new ArrayList(Arrays.asList(v)); }

    @Test
    public void rowsReadByColumnNameXmlAndBeans() {
        ArrayList rows = new ArrayList();
        rows.add(row("u1", "a<b", "30"));
        rows.add(row("u2", "guest", ""));
        DAOResult drs = BaseTestCase.listToDrs(rows, new String[] {"ID", "NAME", "AGE"});

        DataSet ds = drs.toDataSet(0);
        assertEquals(2, ds.getReturnRowNum());
        DataRow first = (DataRow) ds.next();
        assertEquals("a<b", first.getFieldValueByName("name"));   // column names match in any case
        assertNull(first.getFieldValueByName("NO_SUCH"));
        assertEquals("u2", ((DataRow) ds.next()).getFieldValueByIndex(0));
        assertFalse(ds.hasNext());
        assertEquals("30", drs.getFirstSqlResultCell(0, 2));

        assertTrue(drs.toXml(0).contains("<NAME>a&lt;b</NAME>"));
        ArrayList beans = drs.toJavaBeanList(0, User.class);
        assertEquals(30, ((User) beans.get(0)).age);
        assertEquals(0, ((User) beans.get(1)).age);           // empty cell into an int property
        assertEquals("guest", ((User) beans.get(1)).name);
    }

    @Test
    public void emptyAndFailedResults() {
        DAOResult drs = BaseTestCase.listToDrs(new ArrayList());
        assertTrue(drs.isEmpty(0));
        assertNull(drs.getFirstSqlResultFirstCell());
        assertTrue(drs.isEmpty(1));

        DAOResult failed = new DAOResult();
        failed.setSuccess(false);
        failed.appendError("first");
        failed.appendError("second");
        assertEquals("first\r\nsecond", failed.getError());
    }
}
