package cn.com.lanbemex.foundation.cache2.jscache;

/**
 * 版本表的一行:资源名(MC)、版本号(BBH)、类型(LX)、内容(NR,分号分隔的代码表名)
 */
public class Version implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String resource;
    private int version;
    private int type;
    private String nr;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }
}
