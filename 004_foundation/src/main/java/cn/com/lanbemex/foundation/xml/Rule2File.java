package cn.com.lanbemex.foundation.xml;

/**
 * 返回指定规则的文件 
 * 应用于单文件转多层结点文件格式
 * 其它业务需要实现更为复杂的功能：
 * 1、转换前通过文件名说法选择不同的转换规则，就需要首先读取文件的前N字节
 * 2、需要按照指定的规则进行取值
 */
public class Rule2File implements IRule2File {
  
  public void reset() {
  }
  
  /**
   * @param filePath key 目前忽略，实际定义时进一步完善，如转换往往同时需要文件名信息
   */
  public String getRuleName(String filePath) {
    //可以在此获得文件名，并识别文件类型（客户号），如果是不同的客户，表现为不同的规则 
    return "DZSBB";
  }
  
}
