/*
 * Builds the nested parameter list for a DAO task. The outer list holds one entry per SQL step by
 * index: a list of parameters, or for batch steps a list of rows, each a list of parameters.
 * Missing steps and rows are padded with empty lists, so indexes can be filled in any order.
 */
package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

//使用说明 ：此类的作用为生成DAO框架的参数
/*
 * 此类可以专门生成整个任务流所要求的参数信息
 */
public class DAOParamGenerator {
    private ArrayList dAOParam = new ArrayList();//生成的数组    
    /**
     * @Description：getDAOParam
     * @return ArrayList
     */
    public ArrayList getDAOParam(){return dAOParam;}

    /**
     * @Description：addSqlParam
     * @param param 加入的参数
     */    
    public void addFirstSqlParam(Object param)
    {
       addSqlParam(0,param);  
    }
    
    /**
     * @Description：addSqlParam
     * @param index 步骤索引 param 加入的参数
     */
    public void addSqlParam (int index , Object param)
    {
    	// On an empty generator, addSqlParam(2, x) gives end 3, adds three empty lists and puts x
    	// into the third; steps 0 and 1 stay empty.
    	int end = index + 1 - dAOParam.size();
        for(int i=0; i<end ; i++){
        	dAOParam.add(new ArrayList());
        }
        ArrayList al = (ArrayList)dAOParam.get(index);
        al.add(param);
    }
    
    /**
     * @Description：intSqlParam 初始化第NO步参数列表
     * @param sqlIndex SQL索引
     */
    public void intSqlParam(int sqlIndex)
    {
    	int end = sqlIndex + 1 - dAOParam.size();
        for(int i=0; i<end ; i++){
        	dAOParam.add(new ArrayList()); 
        }
    }
    
    /*
     * 加入批处理数据
     */
    public void addBatchSqlParam(int sqlIndex,int rowIndex,Object param)
    {
    	int size = dAOParam.size();
    	// On an empty generator, addBatchSqlParam(1, 0, p) pads steps 0 and 1, then row 0 of step
    	// 1, and appends p to that row.
    	for(int i=0;i<sqlIndex-size+1;i++){
    		dAOParam.add(new ArrayList());
    	}
		ArrayList al = (ArrayList)dAOParam.get(sqlIndex);//取出相应的SQL列表
		int rowEnd = rowIndex + 1 - al.size();
		for(int i = 0;i<rowEnd;i++){
			al.add(new ArrayList());
		}
		ArrayList rowal = (ArrayList) al.get(rowIndex);
		rowal.add(param);
    }
}
