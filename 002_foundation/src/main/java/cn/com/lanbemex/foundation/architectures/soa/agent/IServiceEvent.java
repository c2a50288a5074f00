package cn.com.lanbemex.foundation.architectures.soa.agent;

/**
 * 服务事件接口
 * 
 */
public interface IServiceEvent {

	/**
	 * 处理事件
	 * 
	 * @param serviceVO
	 */
	void handle(BaseServiceVO serviceVO);
}
