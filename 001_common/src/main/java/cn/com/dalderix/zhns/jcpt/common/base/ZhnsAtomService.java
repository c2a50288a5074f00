package cn.com.dalderix.zhns.jcpt.common.base;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.AbstractService;

/**
 * 原子服务基类:SOA代理执行服务时交给子类的doAtom完成。
 */
public abstract class ZhnsAtomService extends AbstractService {

	/**
	 * Every call goes straight to doAtom, so subclasses do all their work there.
	 */
	public void doService(BaseServiceVO serviceVO) {
		doAtom(serviceVO);
	}

	public abstract void doAtom(BaseServiceVO baseServiceVO);
}
