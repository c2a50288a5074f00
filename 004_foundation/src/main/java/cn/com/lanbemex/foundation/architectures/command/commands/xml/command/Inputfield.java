package cn.com.lanbemex.foundation.architectures.command.commands.xml.command;

import java.io.Serializable;

/**
 * 输入数据域:域名称及域值。
 */
public class Inputfield implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Plain name/value pair. Both fields start null and the setters do not check their arguments.
     */
    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
