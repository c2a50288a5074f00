package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;

/**
 * 服务构件接口
 * 
 */
public interface IService extends IObject {

	/**
	 * 执行服务
	 * 
	 * @param serviceVO
	 */
	void doService(BaseServiceVO serviceVO);
}
