package cn.com.lanbemex.foundation.monitor;

/**
 * 监控标签接口
 */
public interface IMonitorTag {
	
	/**
	 * 此标签是否为块标签
	 * @return boolean
	 */
	 public boolean isBlockTag();
	
	/**
	 * 看是不是属于自己的标签 
	 * @param content String
	 * @return int 如果是则返回自己的标签长度
	 */
	 public int isTagElement(String content);
	 
	/**
	 * 得到其中的替换字符串 
	 * if(true){%><table>bab</table><%}%>
	 * 得到<table>的后半部分
	 * @param content String
	 * @param startPos int
	 * @return String
	 */
	 public String getInnerContent(String content,int startPos);
	 
	/**
	 * endTag的长度
	 * @return int
	 */
	 public int getEndTagLength();
	 
	 /**
	  * Returns the element name found in content. How it differs from getCurrentTag is left to
	  * implementations.
	  */
	 public String getElementName(String content);
	/**
	 * 返回下一个标签的位置
	 * @param content String
	 * @return int
	 */
	 public int getNextTagPos(String content);


	 
	/**
	 * 返回下一个标签的位置
	 * @param content String
	 * @param fromPos int
	 * @return int
	 */
	 public int getNextTagPos(String content,int fromPos);

	/**
	 * 得到当前的标签
	 * @param content String
	 * @return String
	 */
	 public String getCurrentTag(String content);
	 


	 
	 
	 
}
