package cn.com.lanbemex.foundation.web.search;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.search.ConditionSort;
import cn.com.lanbemex.foundation.search.PageController;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** Paging and sorting of a search's results. */
public class SearchTest {
    @Test
    public void keepsOnlyTheRequestedPageAndStopsWhenItIsFull() {
        // Page 2 of 20 rows: next() turns false after 2 × 20 = 40 rows, so feeding stops at row 40
        // and rows 20 to 39 are kept.
        PageController page = new PageController(2, 20);
        int fed = 0;
        while (page.next() && fed < 45) page.add("row" + fed++);
        assertEquals(40, fed);
        ArrayList rows = new ArrayList(page.elements());
        assertEquals(20, rows.size());
        assertEquals("row20", rows.get(0));
        assertEquals("row39", rows.get(19));
        assertEquals(PageController.HASPAGE_TRUE, page.getHasNextPage());
        assertEquals(PageController.HASPAGE_TRUE, page.getHasPreviousPage());
    }

    @Test
    public void sortsEachFieldOnceInTheOrderGiven() {
        ConditionSort sort = new ConditionSort();
        sort.setOrder("NAME", true);
        sort.setOrder("AGE", false);
        // A repeated field keeps its first place and its first direction.
        sort.setOrder("NAME", false);
        assertEquals(" ORDER BY NAME, AGE DESC", sort.getSortString());
        assertEquals(Arrays.asList("NAME", "AGE"), sort.getSortNames());
    }
}
