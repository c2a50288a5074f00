/*
 * Declares three version lookups that return a List and report failure as DAOException: all
 * versions, all heads, and versions of one type.
 */
package cn.com.lanbemex.foundation.cache2.jscache.dao;

import cn.com.lanbemex.foundation.dao.IBaseDAO;
import cn.com.lanbemex.foundation.exception.base.DAOException;

import java.util.List;

public interface IVersionDao extends IBaseDAO {
	public List queryAllVersion() throws DAOException;
	public List queryAllHead() throws DAOException;
	public List queryVersionByType(int type)throws DAOException;
}
