/*
 * Tracks paging for a search result: total count, page count, current page and the 1-based record
 * range of that page. Setting a positive page recomputes the range from a page size read once from
 * SearchEnv.
 */
package cn.com.lanbemex.foundation.search;

/*
 * 搜索结果页面控制
 * 通用类
 */

public class SearchController {
    private int pageCnt = 0;                        // 总共页面的数量
    private int curPage = 0;                        // 当前要显示的页面
    /**
     * Read when each instance is built, so SearchEnv's page size must be set beforehand; later
     * changes do not reach existing controllers.
     */
    private final int recPerPage =SearchEnv.getInstance().getPageSize();    //每页要显示的记录数
    private int count = 0;     						// 搜索到的记录总数
    private int startPos = 1;                       // 当前记录的起始位置
    private int endPos = 0;                         // 当前记录的结束位置

    public SearchController(){}
    
    public SearchController(int currentPage){
    	this.setCurPage(currentPage);
    }
    
    // 获取结果总数
    public int getCount() {
        return (count);
    }

    // 获得当前要显示的页面号
    public int getCurPage() {
        return (curPage);
    }

    // 返回一页记录的最后一条记录位置
    public int getEndPos() {
        return (this.endPos);
    }

    // 获取共计包含多少页
    public int getPageCnt() {
        return (pageCnt);
    }

    // 每页多少条记录
    public int getRecPerPage() {
        return (this.recPerPage);
    }

    //　返回一页记录的第一条记录位置
    public int getStartPos() {
        return (this.startPos);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurPage(int page) {
        this.curPage = page;
        // Zero or negative pages leave the range untouched, so start and end positions set
        // directly survive. Page 3 at 20 per page gives 41 to 60.
        if (this.curPage > 0) {
            this.startPos = (page-1) * this.recPerPage + 1;
            this.endPos = page * this.recPerPage;           //返回一页记录的最后一条记录位置
        }
    }

    public void setEndPos(int endpos) {
        this.endPos = endpos;
    }

    public void setPageCnt(int pageCnt) {
        this.pageCnt = pageCnt;
    }

    public void setStartPos(int startpos) {
        this.startPos=startpos;
    }
}
