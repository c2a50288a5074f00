package cn.com.lanbemex.foundation.cache2.jscache;

/**
 * 下拉框的一项:代码(code)、名称(name)、有效标志(yxbz)
 */
public class LabelValueBean {
    private String code;
    private String name;
    private String yxbz;

    public LabelValueBean(String code, String name, String yxbz) {
        this.code = code;
        this.name = name;
        this.yxbz = yxbz;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getYxbz() {
        return yxbz;
    }
}
