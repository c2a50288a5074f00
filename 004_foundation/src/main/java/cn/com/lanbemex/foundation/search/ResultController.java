/*
 * Page state plus the current page's result list, with the page count derived from the record
 * count.
 */
package cn.com.lanbemex.foundation.search;

import java.util.ArrayList;

public class ResultController extends SearchController {
    private ArrayList result = null;                // 每页的显示结果List

    public ResultController() {
        super();
        result = new ArrayList();
    }

    public ResultController(SearchController sc){
	    super();
	    this.setCurPage(sc.getCurPage());
	    if (this.getCurPage() < 0) {
	        this.setStartPos(sc.getStartPos());
	        this.setEndPos(sc.getEndPos());
	    }
        result = new ArrayList();
    }

    // 获得当前要显示页面的结果List
    public ArrayList getResult() {
        return (result);
    }

    public void setCount(int count) {
        super.setCount(count);
        //重新设定总页数
        this.setPageCnt((count + this.getRecPerPage() -1)/this.getRecPerPage());
        // Page 0 or a page past the end jumps to the last page: page 5 of 3 becomes 3, with
        // positions 41 to 60.
        if (this.getCurPage() == 0 || this.getCurPage() > this.getPageCnt()) {
           this.setCurPage(this.getPageCnt());
        }
    }

    public void setResult(ArrayList result) {
        this.result = result;
    }

}
