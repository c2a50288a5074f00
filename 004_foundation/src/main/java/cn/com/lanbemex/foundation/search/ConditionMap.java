/*
 * Holds a list of field names and a list of field values; the getters hand out the live lists, so
 * callers add to them directly, and the setters swap in lists the caller supplies.
 */
package cn.com.lanbemex.foundation.search;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionMap {
	protected HashMap mappings ;
	private ArrayList fieldNames =null;
	private ArrayList fieldValues =null;

	public ConditionMap() {
		mappings =new HashMap();
        fieldNames =new ArrayList();
		fieldValues =new ArrayList();
	}

    public void clear(){
		fieldNames.clear();
		fieldValues.clear();
    }


	public ArrayList getfieldNames(){
		return fieldNames;
	}

	public ArrayList getfieldValues(){
		return fieldValues;
	}

	public void setfieldNames(ArrayList names){
		this.fieldNames=names;
	}

	public void setfieldValues(ArrayList values){
		this.fieldValues=values;
	}

}
