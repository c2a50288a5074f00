/*
 * Wraps a SearchController, creating a fresh one by default so the getter returns non-null unless
 * null is set.
 */
package cn.com.lanbemex.foundation.search;

public class SearchCondition {
    private SearchController searchController =null;
    
    public SearchCondition() {
    	searchController=new SearchController();
    }
    
	public SearchController getSearchController(){
		return searchController;
	}
    
	public void setSearchController(SearchController sc){
		searchController=sc;
	}      
}
