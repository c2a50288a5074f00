/*
 * Reads or writes an XML file according to a named rule. The rule name, the file name and the
 * operation come from the xml_rule, xml_file and type request parameters. When a parameter is
 * blank, the value falls back to the xml-rule-name and xml-file-name elements of the logic text s.
 * A read stores the parsed result under the rule name. A write builds a SimpleXmlGenerator from
 * the whole request data map and returns its WriteResult.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.SimpleXmlGenerator;
import cn.com.lanbemex.foundation.xml.SimpleXmlParser;
import cn.com.lanbemex.foundation.xml.WriteResult;
import cn.com.lanbemex.foundation.xml.XmlNode;

public class XmlLogicHandler extends AbstractLogicHandler {
    /**
     * 处理逻辑
     *
     * @param s String
     * @param inputVO BaseVO
     */
    public void handle(String s, BaseVO inputVO) {
        String ruleName = inputVO.getRequestParameter("xml_rule");
        if (StringUtil.isNullString(ruleName)){
            ruleName=XmlUtil.getFirstElementNode(s,"xml-rule-name").getValueStr();
        }
        String operationType = inputVO.getRequestParameter("type");

        String fileName = inputVO.getRequestParameter("xml_file");
        if (StringUtil.isNullString(fileName)){
            // A blank xml_file also replaces the operation with this element's type attribute,
            // overriding any type request parameter.
            XmlNode xmlFileNode=XmlUtil.getFirstElementNode(s,"xml-file-name");
            fileName=xmlFileNode.getValueStr();
            operationType=xmlFileNode.getAttribute("type");
        }

        // The resolved names go into the request before either branch runs, so they are set ahead
        // of the generator being built from the request data.
        inputVO.setRequestObject("xml_rule", ruleName);
        inputVO.setRequestObject("xml_file", fileName);

        // The comparison ignores case. operationType must be non-null at this point, which holds
        // when it came from a parameter or a type attribute.
        if (operationType.equalsIgnoreCase("read")) {
            Object result = SimpleXmlParser.getInstance().parseRead(fileName,ruleName);
            inputVO.setResponseObject(ruleName, result);
            inputVO.setResponseObject("error", "0");
        }
        else if (operationType.equalsIgnoreCase("write")) {
            SimpleXmlGenerator generator = new SimpleXmlGenerator(inputVO.
                getRequestDataMap());
            WriteResult result = generator.generate();
            // The error text names the file and carries the generator's own error message.
            if (result.isSuccess() == false) {
                inputVO.setResponseObject("error",
                    new StringBuffer("生成XML文件[").append(fileName)
                    .append("]时出现错误[").append(result.getError())
                    .
                    append("]!")
                    .toString());
                return;
            }
            inputVO.setResponseObject("xml_write_result", result);
            inputVO.setResponseObject("error", "0");
        }
        else {
            // Any type other than read or write is reported with the unrecognised value.
            inputVO.setResponseObject("error",
                                      new StringBuffer("未知操作类型[").append(
                operationType).append("]!").toString());
        }
    }
}
