/*
 * A sample service that reads the request parameter "sfl" as a ratio and puts a classification
 * message under "yclx", or sets an error when the value is missing or out of range.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.BaseService;
import cn.com.lanbemex.foundation.util.StringUtil;

public class TestJavaService extends BaseService {

  public void doNspg(BaseServiceVO serviceVO){
  	System.out.println(".....enter doNspg");

  	if(StringUtil.isNullString((String)serviceVO.getRequestParameter("sfl"))){
  		serviceVO.setError("请传递sfl参数");
  		return;
  	}
  	// A non-numeric value makes the Double constructor throw NumberFormatException. The upper
  	// bounds are inclusive: 0.5 falls in the first band and 0.6 in the second, while any value at
  	// or below 0.3, including zero and negatives, reaches the final error.
  	double sfl = new Double((String)serviceVO.getRequestParameter("sfl")).doubleValue();
  	if(sfl>0.3 && sfl<=0.5){
  		serviceVO.setResponseObject("yclx","虚报销售收入"); 
  	}else if(sfl>0.5 && sfl<=0.8){
  		serviceVO.setResponseObject("yclx","增值税异常"); 
  	}else if(sfl>0.8 && sfl<=1){
  		serviceVO.setResponseObject("yclx","该企业应转入纳税评估"); 
  	}else if(sfl>1){
  		serviceVO.setError("税负率不可能大于1"); 
  	}else{
  		serviceVO.setError("未知的异常"); 
  	} 
  }
}
