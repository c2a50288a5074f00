package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import java.io.Serializable;

/**
 * 服务变更日志:changeLog下的一条log记录,原样保存并输出
 */
public class ServiceChangeLog implements Serializable {

  private static final long serialVersionUID = 1L;

  private String xml;

  public ServiceChangeLog(String xml) {
    // Trimmed so that the fixed indent and line break in toString are the only surrounding
    // whitespace; a null xml throws.
    this.xml = xml.trim();
  }

  public String toString() {
    return "      " + xml + "\r\n";
  }
}
