/*
 * Represents one entry of a service catalog tree, linked to its parent only through the
 * fatherCatalogId string, together with a list of ServiceDescription objects. The string
 * constructor reads id, name, description and parent id from a catalog element's attributes and
 * starts with an empty service list. Services are then added or removed by their id. toString
 * writes only the catalog attributes and leaves the services out.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

/**
 * <p>Title: ServiceCatalog</p>
 * <p>Description: SDPC的服务目录</p>
 *
 */

public class ServiceCatalog implements java.io.Serializable
{
	/**
	 * ServiceCatalog id
	 */
	private String id;

	/**
	 * ServiceCatalog 名称
	 */
	private String name;

	/**
	 * 父ServiceCatalog id
	 */
	private String fatherCatalogId;

	/**
	 * ServiceCatalog 说明
	 */
	private String description;

	/**
	 * ServiceCatalog 所拥有的Service列表
	 */
	private java.util.ArrayList serviceList;

	public ServiceCatalog()
	{

	}

	public ServiceCatalog(String catalogStr)
	{
		XmlNode catalogNode = XmlUtil.getFirstElementNode(catalogStr,"catalog");
		this.setId(catalogNode.getAttribute("id"));
		this.setName(catalogNode.getAttribute("name"));
		this.setDescription(catalogNode.getAttribute("description"));
		this.setFatherCatalogId(catalogNode.getAttribute("fatherCatalogId"));

		// Services are not read from the catalog string; the list starts empty and is filled
		// through addService.
		this.setServiceList(new ArrayList());
	}

	/**
	 * 设置ServiceCatalog id
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * 设置ServiceCatalog 名称
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 设置父ServiceCatalog id
	 */
	public void setFatherCatalogId(String fatherCatalogId)
	{
		this.fatherCatalogId = fatherCatalogId;
	}

	/**
	 * 设置ServiceCatalog 说明
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * 设置ServiceCatalog 所拥有的Service列表
	 */
	public void setServiceList(java.util.ArrayList serviceList)
	{
		this.serviceList = serviceList;
	}

	/**
	 * 获取ServiceCatalog id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * 获取ServiceCatalog 名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 获取父ServiceCatalog id
	 */
	public String getFatherCatalogId()
	{
		return fatherCatalogId;
	}

	/**
	 * 获取ServiceCatalog 说明
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * 获取ServiceCatalog 所拥有的Service列表
	 */
	public java.util.ArrayList getServiceList()
	{
		return serviceList;
	}

	/**
	 * 删除某个服务
	 */
	public void removeService(String existsServiceId)
	{
		if(serviceList==null)
		{
			return;
		}
		else
		{
			for(int i=0;i<serviceList.size();i++)
			{
				// Entries are matched by ServiceDescription id, and every entry must have a
				// non-null id. Removal stops at the first match, so with duplicate ids only the
				// earliest is removed, and an unknown id leaves the list unchanged.
				if(((ServiceDescription)serviceList.get(i)).getId().equals(existsServiceId))
				{
					serviceList.remove(i);
					return;
				}
			}
		}

		return;
    }

    /**
    * 添加新的服务
    */
   public void addService(ServiceDescription serviceDescription)
   {
       // A null list is created on demand, and the replace loop is skipped because a new list
       // holds nothing to replace.
       if(serviceList==null)
       {
           serviceList = new ArrayList();
       }
       else
       {
           for(int i=0;i<serviceList.size();i++)
           {
               // An entry with the same id is replaced in place and keeps its position. For
               // example, adding id A twice leaves one A, the newer object, so a list filled only
               // here has at most one entry per id.
               if(((ServiceDescription)serviceList.get(i)).getId().equals(serviceDescription.getId()))
               {
                   serviceList.set(i,serviceDescription);
                   return;
               }
           }
       }

       serviceList.add(serviceDescription);
   }

	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		// Only description is XML-encoded, and the service list is not written.
		strBuf.append("      <catalog id=\"").append(id).append("\" name=\"").append(name).append(
			"\" fatherCatalogId=\"").append(fatherCatalogId).append("\" description=\"").append(
			StringUtil.toEncodedXml(description)).append("\" />\r\n");

		return strBuf.toString();
	}
}
