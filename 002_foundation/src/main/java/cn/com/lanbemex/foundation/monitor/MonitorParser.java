/*
 * Renders a template by replacing the tags recognised by the registered tag handlers with values
 * from a data map. Scanning starts at the current position and always takes the earliest tag any
 * handler finds. A simple tag becomes its string value. A block tag repeats its inner content once
 * per Map in a List, rendering each copy recursively with that Map as the data.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorParser
{
    private static final Log log = LogFactory.getLog(MonitorParser.class);
    
    /**
     * The registration order matters: when two handlers find a tag at the same position, the one
     * registered first is used.
     */
    private static List tagContainer = new ArrayList();
    
    static
    {
        tagContainer.add(new SingleValueTag());
        tagContainer.add(new IteratorValueTag());
    }
    
    public static String parseFtl(String ftlContent, Map datas)
    {
        return parseTagValue(ftlContent, datas);
    }
    
    /**
     * 取所有tag对元素的最大匹配结果，1表示完全匹配
     */
    private static int isTagElement(String element)
    {
        // Starting from -1 means an empty handler list, or no handler recognising the element,
        // yields -1.
        int maxvalue = -1;
        for (int i=0;i<tagContainer.size();i++)
        {
            IMonitorTag monitorTag = (IMonitorTag)tagContainer.get(i);
            maxvalue = Math.max(maxvalue, monitorTag.isTagElement(element));
        }
        return maxvalue;
    }
    
    private static IMonitorTag getTagParser(String element)
    {
        // Returns the first handler that fully matches. If none does, the last handler checked is
        // returned.
        IMonitorTag monitorTag = null;
        for (int i=0;i<tagContainer.size();i++)
        {
            monitorTag = (IMonitorTag)tagContainer.get(i);
            if (monitorTag.isTagElement(element) == 1)
            {
                return monitorTag;
            }
        }
        return monitorTag;
    }
    
    /**
     * 取当前内容中最前面的一个Tag
     */
    private static IMonitorTag getNextMonitorTag(String ftlContent, int beginIndex)
    {
        IMonitorTag monitorTag = null;
        int pos = Integer.MAX_VALUE;
        for (int i=0;i<tagContainer.size();i++)
        {
            IMonitorTag tag = (IMonitorTag)tagContainer.get(i);
            int p = tag.getNextTagPos(ftlContent, beginIndex);
            // The strict "<" keeps the earlier-registered handler on a tie; negative positions
            // mean that handler found nothing.
            if (p>=0 && p<pos)
            {
                pos = p;
                monitorTag = tag;
            }
        }
        if (pos==Integer.MAX_VALUE)
        {
            monitorTag = null;
        }
        return monitorTag;
    }
    
    private static String parseTagValue(String ftlContent, Map datas)
    {
        StringBuffer resultBuffer = new StringBuffer();
        StringBuffer tagBuffer = new StringBuffer();
				
		int pos = 0;
        boolean iscontinue = true;
		while (iscontinue)
		{
            //循环获取最前面的标签,直到没有标签
            IMonitorTag monitorTag = getNextMonitorTag(ftlContent, pos);
            
            int nextPos = -1;
            
            if (monitorTag!=null)
            {
                nextPos = monitorTag.getNextTagPos(ftlContent, pos);
                // Text between the last consumed position and the tag is copied through unchanged.
                resultBuffer.append(ftlContent.substring(pos, nextPos));

                String subContent = ftlContent.substring(nextPos);
                String element  = monitorTag.getCurrentTag(subContent);
                
                String elementName = monitorTag.getElementName(element);
                
                if (monitorTag.isBlockTag())
                {
                    String innercontent = monitorTag.getInnerContent(subContent,0);
                    int endlen = monitorTag.getEndTagLength();
                    // Skips past the opening tag, the inner content and the closing tag. For
                    // example, a tag at 5 with element length 6, inner length 10 and end length 4
                    // moves pos to 25.
                    pos = nextPos + element.length() + innercontent.length() + endlen;
                    // Data that is not a List makes the whole block produce no output.
                    if (!(datas.get(elementName)instanceof List))
                    {
                        continue;
                    }
                    List values = (List)datas.get(elementName);
                    if (values == null){
                        log.error("名称："+elementName+"对应的数值为空");
                        continue;
                    }
                    for (int j=0;j<values.size();j++)
                    {
                        if (!(values.get(j)instanceof Map))
                        {
                            log.error("数据类型错误，数值集合："+monitorTag.getElementName(elementName)+"中的元素只能为Map");
                            continue;
                        }
                        // Each Map element becomes the entire data for its own copy of the inner
                        // content, so names from the outer map are not visible inside.
                        String parsedcontent = parseTagValue(innercontent , (Map)values.get(j));
                        resultBuffer.append(parsedcontent);
                    }
                    
                } else {
                    // A missing or empty value drops the tag from the output. For example, a tag
                    // at 5 of length 4 moves pos to 9.
                    String value = (String) datas.get(elementName);
                    if (!StringUtil.isNullString(value))
                    {
                        resultBuffer.append(value);
                    }
                    
                    pos = nextPos + element.length();
                }
                
            } else {
                iscontinue = false;
            }
		}
		// Once no more tags are found, the rest of the template after the last consumed position
		// is appended.
		resultBuffer.append(ftlContent.substring(pos));
		
		return resultBuffer.toString() + tagBuffer.toString();
    }
}
