/*
 * Filters a stream of items down to one page: the caller feeds items in order through add, which
 * keeps only those whose running position lies in [startIndex, endIndex). Calling next before each
 * add tells whether the page is still open and records, as yes/no strings, whether earlier or
 * later pages exist.
 */
package cn.com.lanbemex.foundation.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class PageController implements EntityFilter, Serializable {
	public static final int DEFAULT_PAGE_SIZE =20;
	public static final String HASPAGE_TRUE ="yes";
	public static final String HASPAGE_FALSE ="no";

	int pageNo=1;
	int currentIndex=0;
	int pageSize=DEFAULT_PAGE_SIZE;

	ArrayList elements = new ArrayList(pageSize);
	private String hasNextPage=HASPAGE_FALSE;
	private String hasPreviousPage=HASPAGE_FALSE;
	private int recordCount=0;
	private int startIndex=0;
	private int endIndex=0;

    public PageController(){
        this(1);
    }

	/**
	 * constructor
	 *
	 * @param pageNo Current Page NO.
	 */
	public PageController(int pageNo) {
		this.setPageNo(pageNo);
	}

	/**
	 * constructor
	 *
	 * @param pageNo is Current Page NO.
	 * @param pageSize is Capacity of Page
	 */
	public PageController(int pageNo, int pageSize) {
		this.pageNo=pageNo;
		this.pageSize=pageSize;
		this.startIndex=(pageNo-1)*pageSize;
		this.endIndex=pageNo*pageSize;
	}

	private boolean isInPage(){
		// Example: page 2 of size 20 keeps positions 20 to 39.
		if(currentIndex>=startIndex && currentIndex < endIndex){
			return true;
		}
		return false;
	}

	public void add(Object o) {
		if(isInPage()){
			elements.add(o);
		}
		currentIndex++;
	}

	public Collection elements() {
		return elements;
	}

    public String getHasNextPage() {
		return hasNextPage;
	}

	public String getHasPreviousPage() {
		return hasPreviousPage;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getRecordCount(){
		return recordCount;
	}

	/**
	 * While positions are still before the page, next marks hasPreviousPage. On page 2 of size 20,
	 * after the 40th add currentIndex is 40, so next sets hasNextPage and returns false, telling
	 * the caller to stop.
	 */
	public boolean next(){
		if(currentIndex<startIndex){
			hasPreviousPage=PageController.HASPAGE_TRUE;
		}
		if(currentIndex>=endIndex){
			hasNextPage=PageController.HASPAGE_TRUE;
		}
		return currentIndex>=endIndex?false:true;
	}

	public void setPageNo(int pageno) {
		this.pageNo = pageno;
		this.startIndex=(pageNo-1)*pageSize;
		this.endIndex=pageNo*pageSize;
	}

	public void setRecordCount(int rcdCount){
		recordCount=rcdCount;
	}
}
