/*
 * Collects sort columns with their directions in two index-aligned lists and renders them as an
 * SQL ORDER BY clause, in the order the columns were added.
 */
package cn.com.lanbemex.foundation.search;

import java.util.ArrayList;

public class ConditionSort {
	private ArrayList sortNames =null;
	private ArrayList sortTypes =null;

	public ConditionSort() {
		sortNames =new ArrayList();
		sortTypes =new ArrayList();
	}

    public void clear(){
       sortNames.clear();
       sortTypes.clear();
    }


	public ArrayList getSortNames(){
		return sortNames;
	}

	/**
	 * Each name at index i needs a direction at index i; lists set through the setters with fewer
	 * types throw IndexOutOfBoundsException here. Example: setOrder("a",true) then
	 * setOrder("b",false) gives " ORDER BY a, b DESC".
	 */
	public String getSortString(){
        if(sortNames.size()>0){
            StringBuffer buf=new StringBuffer(" ORDER BY ");
            buf.append((String)sortNames.get(0));
            buf.append((String)sortTypes.get(0));
            for(int i=1; i<sortNames.size();i++){
               buf.append(", ");
               buf.append((String)sortNames.get(i));
               buf.append((String)sortTypes.get(i));
            }
            return buf.toString();
        }else{
		    return "";
        }
	}

	public ArrayList getSortTypes(){
		return sortTypes;
	}

    /**
     * 
     * @param name : name of the field
     * @param sort : true for ascending, false for descending
     */
	public void setOrder(String name, boolean sort){
		// Null, empty or already listed names are ignored, so the first direction given for a
		// column wins.
		if(name !=null && !name .equals("")){
			if(sortNames.indexOf(name)==-1){
				sortNames.add(name);
			    sortTypes.add(sort ? "" :" DESC");
            }
		}
	}

	public void setSortNames(ArrayList names){
		this.sortNames=names;
	}

	public void setSortTypes(ArrayList types){
		this.sortTypes=types;
	}
}
