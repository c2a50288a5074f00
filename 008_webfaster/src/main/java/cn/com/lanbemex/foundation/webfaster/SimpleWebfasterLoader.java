package cn.com.lanbemex.foundation.webfaster;

/**
 * Webfaster加载信息
 */
public class SimpleWebfasterLoader extends WebfasterLoader {
    
	/**
	 * 构造方法
	 *
	 */
    public SimpleWebfasterLoader() {
    }

}
