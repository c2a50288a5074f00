/*
 * Process-wide holder for the search page size, created lazily on first getInstance; the size
 * stays 0 until setPageSize is called, and SearchController reads it at construction.
 */
package cn.com.lanbemex.foundation.search;

import java.io.Serializable;

public class SearchEnv implements Serializable{
    private static SearchEnv instance=null;

    private int pageSize;

    private SearchEnv(){
    }

    public static SearchEnv getInstance(){
        if(instance==null){
            instance=new SearchEnv();
        }
        return instance;
    }

    public int getPageSize(){
        return pageSize;
    }

    public void setPageSize(int pageSize){
        this.pageSize=pageSize;
    }

}
