/*
 * Holds one parsed XML document as a tree of nested ArrayLists whose leaves are XmlNode objects,
 * plus a map of element attributes, and answers path-expression queries against it. A path has its
 * parentheses stripped and its first character skipped; each later character, or each {expression}
 * block, picks a child index at the next level, and MAX inside a block stands for the last index
 * at that level. getXmlNodeListByIndex, existNode, getMax and toIndexPath all walk the tree this
 * way. getValue and getValue_attribute build on these walks. The count, sum and lookup methods
 * loop a "?" placeholder over index ranges and test [!path!] conditions through ExpressionParser.
 * setElementList must be called before any query and setXmlFileRule before lookups by name, and
 * attributeMap keys must take the form toIndexPath produces.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.compiler.ExpressionParser;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 根据解析配置文件获取的某个XML的解析结果
 */
public class XmlParseResult implements Serializable{
    /**
     * Root of the element tree: each entry is either a nested ArrayList for a deeper level or an
     * XmlNode leaf. It is null until setElementList is called, and every path walk starts here.
     */
    private ArrayList elementList = null;//ArrayList<ArrayList<ArrayList<...<ArrayList,XmlNode(leaf node)>...>>>
    /**
     * Keys are element paths in the form toIndexPath returns; getValue_attribute looks attributes
     * up only by that form, so keys built any other way are never found.
     */
    private HashMap attributeMap = new HashMap();//上几层的属性集合,key=元素编号,value=HashMap(key=属性名,value=属性值)

    //是否创建xmlParseResult成功
    private boolean success = true;
    /**
     * Collects messages from appendErrorMsg until clearErrorMsg empties it.
     */
    private StringBuffer errorMsg = new StringBuffer();
    /**
     * Shared evaluator for {expression} index blocks and for sum range bounds; the condition
     * checks create their own instance instead.
     */
    private ExpressionParser expressionParser = new ExpressionParser();
    /**
     * Supplies the tree index of a named element; getFirstNodeIndexByName needs it set first.
     */
    private XmlFileRule xmlFileRule;

    public XmlParseResult() {
    }

    /**
     * Collects, in order, the text between each [! and the next !], cutting the string after every
     * closing marker; e.g. "[!a!]>[!b!]" yields a, then b. Text with no complete pair yields an
     * empty list.
     */
    private ArrayList
        parseClauses(String clause){
        //提取所有条件语句
        ArrayList clauses = new ArrayList();
        String temp = clause;
        int start = clause.indexOf("[!");
        int end = temp.indexOf("!]");
        while (start != -1 && end != -1) {
            clauses.add(temp.substring(start + 2, end));
            temp = temp.substring(end + 2, temp.length());
            start = temp.indexOf("[!");
            end = temp.indexOf("!]");
        }
        return clauses;
    }

    /**
     * Puts index i in place of "?" in every referenced path, reads that node's value and splices
     * it over the [!path!] token, then evaluates the finished clause as type. For i = 2, a token
     * [!0(1)(?)!] reads the node at 0(1)({2}).
     */
    private boolean matchClause(String strTemp,String type,ArrayList clauses,int i){
        //解析条件引用的节点的值，并形成替换表达式
        String clause = strTemp;
        String nodeName = null;
        String nodeVal = null;
        String nodeIndex = null;
        String replace = null;
        for(int j=0;j<clauses.size();j++){
            nodeName = (String) clauses.get(j);

            //替换"?"为实际的节点索引
            nodeIndex = StringUtil.replaceStr(nodeName,"?","{"+i+"}").trim();
            nodeVal = getValue(nodeIndex);

            replace = "[!"+nodeName+"!]";
            // Every occurrence of the same token is replaced at once, so a path referenced twice
            // is looked up harmlessly twice.
            clause = StringUtil.replaceStr(clause,replace,nodeVal);
        }

        //判断条件是否成立
        String strClause = "";
        ExpressionParser ep = new ExpressionParser();
        try {
            strClause = ep.parse(clause,type);
        } catch (Exception e) {
            System.err.println("表达式"+clause+",类型"+type+",解析出错!");
            e.printStackTrace();
        }
        // Only a result equal to "true", ignoring case, counts; a parse exception leaves strClause
        // empty, so the condition is treated as false.
        if(strClause.equalsIgnoreCase("true")){
            return true;
        }
        return false;
    }

    /**
     * Rewrites an element path into the key form used by attributeMap. It walks the tree while
     * doing so, so that MAX in a block resolves against the size of the level reached so far. The
     * key starts with a literal "0", whatever the path's first character is.
     */
    private String toIndexPath(String strTemp){
        //解析XML路径表达式，即获得每层节点的索引(用相对标识替换节点索引)
        String nodePath = strTemp;
        ArrayList tempElementList = elementList;//保持总树形结构不变，同时记下当前层次
        String log = StringUtil.replaceStr(StringUtil.replaceStr(strTemp,")",""),"(","");
        String tempStr = log;
        int index = 0;
        String value = "";
        //从第二个字符开始，奇数位置不显示下标，偶数位置显示下标
        boolean even=false;
        int level = 0;
        String resultPath = "0";
        for (int i = 1; i < log.length(); i++) {
            // Parity follows the loop count, and a whole {...} block counts as one level, so even
            // and odd refer to path steps rather than character positions.
            even = false;
            level++;
            if(level%2 == 0){
                even = true;
            }
            // A { starts a block that runs to the first } after it; i then jumps past the block so
            // the loop resumes after the closing brace.
            String strTemp1=log.substring(i,i+1);
            //特殊处理变元下标({#+1}形式)
            if(strTemp1.equals("{")){
                //i>0
                String nodeExpr = tempStr.substring(i+1,tempStr.indexOf("}",i+1));
                //跳过该节点标识
                i = i + nodeExpr.length()+1;

                //解析变元
                nodeExpr = StringUtil.replaceStr(nodeExpr,"MAX",String.valueOf(tempElementList.size()-1));
                // If evaluation throws, num stays "0" and step index 0 is used. Example: on a
                // level with 5 children, {MAX-1} becomes 4-1, giving 3.
                String num = "0";
                try {
                    num = expressionParser.parse(nodeExpr, "NUMBER");
                    //如果表达式计算结果带小数点，进行去舍位处理
                    int pos = num.indexOf(".");
                    // Cutting at the decimal point drops the fraction, so 3.0 becomes 3 and -2.7
                    // becomes -2.
                    if(pos!=-1){
                        num=num.substring(0,pos);
                    }
                } catch (Exception e) {
                    System.out.println("系统发现非法变元参数:"+nodePath+",拒绝解析!");
                    e.printStackTrace();
                }
                index = Integer.parseInt(num);

                // A block is emitted as ({n}) with its evaluated number at any level parity.
                resultPath = resultPath + "({"+index+"})";
            }else{
                index = XmlUtil.getIndex(strTemp1);

                // Plain steps keep their character on odd levels and become ({n}) on even ones;
                // e.g. "0x{1}", with {1} evaluating to 1, yields 0x({1}), the x kept raw at level
                // 1.
                if(even){
                    resultPath = resultPath + ("({"+index+"})");
                }else{
                    resultPath = resultPath + strTemp1;
                }
            }

            // Descent stops at a leaf, so any later steps are resolved against the same list.
            if(tempElementList.get(index) instanceof ArrayList){
                //非最低层节点
                tempElementList = (ArrayList) tempElementList.get(index);
            }
        }

        return resultPath;
    }

    /**
     * Same substitution and evaluation as matchClause, except each referenced path names an
     * attribute as element:name and is read through getValue_attribute.
     */
    private boolean matchAttributeClause(String strTemp,String type,ArrayList clauses,int i){
        //解析条件引用的节点的值，并形成替换表达式
        String clause = strTemp;
        String nodeName = null;
        String nodeVal = null;
        String nodeIndex = null;
        String replace = null;
        for(int j=0;j<clauses.size();j++){
            nodeName = (String) clauses.get(j);

            //替换"?"为实际的节点索引
            nodeIndex = StringUtil.replaceStr(nodeName,"?","{"+i+"}").trim();
            nodeVal = getValue_attribute(nodeIndex);

            replace = "[!"+nodeName+"!]";
            clause = StringUtil.replaceStr(clause,replace,nodeVal);
        }

        //判断条件是否成立
        String strClause = "";
        ExpressionParser ep = new ExpressionParser();
        try {
            strClause = ep.parse(clause,type);
        } catch (Exception e) {
            System.err.println("表达式"+clause+",类型"+type+",解析出错!");
            e.printStackTrace();
        }
        if(strClause.equalsIgnoreCase("true")){
            return true;
        }
        return false;
    }

    /**
     * Each message ends with CRLF, so getErrorMsg returns them one per line.
     */
    public void appendErrorMsg(String error){
        errorMsg.append(error).append("\r\n");
    }

    public void clearErrorMsg(){
        errorMsg.delete(0,errorMsg.length());
    }

    /**
     * Walks the path like getXmlNodeListByIndex, but returns false instead of indexing past a
     * level's size, and false when a leaf is reached before the last character. It is true only
     * when the whole path is consumed.
     */
    public boolean existNode(String strTemp){
        //解析XML路径表达式，查看是否具有该节点
        String log = StringUtil.replaceStr(
            StringUtil.replaceStr(strTemp,")",""),"(","");
        ArrayList tempElementList = elementList;//保持总树形结构不变，同时记下当前层次
        String tempStr = log;
        int index = 0;
        String value = "";
        for (int i = 1; i < log.length(); i++) {
            String strTemp1=log.substring(i,i+1);
            if(strTemp1.equals("{")){
                //i>0
                String nodeExpr = tempStr.substring(i+1,tempStr.indexOf("}",i+1));
                //跳过该节点标识
                i = i + nodeExpr.length()+1;

                //解析变元
                nodeExpr = StringUtil.replaceStr(nodeExpr,"MAX",String.valueOf(tempElementList.size()-1));
                String num = "0";
                try {
                    num = expressionParser.parse(nodeExpr, "NUMBER");
                    //如果表达式计算结果带小数点，进行去舍位处理
                    int pos = num.indexOf(".");
                    if(pos!=-1){
                        num = num.substring(0, pos);
                    }
                } catch (Exception e) {
                    System.out.println("系统发现非法变元参数:" + strTemp + ",拒绝解析!");
                    e.printStackTrace();
                }
                index = Integer.parseInt(num);

                // A block index at or beyond the level's size means the child is absent.
                if(tempElementList.size()<=index){
                    //树形结构没有该子节点
                    return false;
                }
            }else{
                index = XmlUtil.getIndex(strTemp1);

                if(tempElementList.size()<=index){
                    //树形结构没有该子节点
                    return false;
                }
            }
            if(tempElementList.get(index) instanceof ArrayList){
                //下一层仍然可能是子树形结构
                tempElementList = (ArrayList) tempElementList.get(index);
            }else if(i<log.length()-1){
                //当前已经为叶节点,但树形结构还没有到末尾,表明没有该子节点
                return false;
            }
        }

        //当前已经为叶节点,树形结构到末尾,表明存在该子节点
        return true;
    }

    public HashMap getAttributeMap() {
        return attributeMap;
    }

    /**
     * Same walk as getMax with # as the marker: it returns the last index at the level where #
     * stands, or -1 if the path has no #.
     */
    public int getComplexVarMaxIndex(String strTemp){
        //解析XML路径表达式,获得复杂变元表达式的最大下标
        int val = getMax(strTemp,"#");
        return val;
    }

    public ArrayList getElementList(){
        return elementList;
    }

    public String getErrorMsg(){
        return errorMsg.toString();
    }

    /**
     * The element's tree index is widened by getFirstNodeIndexByTreeIndex into the path of its
     * first occurrence.
     */
    public String getFirstNodeIndexByName(String name){
        //根据名称获得第一个元素节点索引
        return getFirstNodeIndexByTreeIndex(xmlFileRule.getElementByName(name).getTree_index());
    }

    public String getFirstNodeIndexByTreeIndex(String strTemp){
        //根据树形结构索引获得第一个元素节点索引
        char[] treeIndex = new char[(strTemp.length() - 1) * 2];
        treeIndex[0] = strTemp.charAt(0);
        for (int i = 1, j = 1; i < strTemp.length() - 1; i++) {
            treeIndex[j] = strTemp.charAt(i);
            treeIndex[j+1] = '0';
            j += 2;
        }
        treeIndex[treeIndex.length-1] = strTemp.charAt(strTemp.length()-1);

        return new String(treeIndex);
    }

    /**
     * Walks the full widened path, so the result is the list selected by the last character, not
     * the list that contains it.
     */
    public ArrayList getFirstXmlNodeListByTreeIndex(String strTemp){
        String nodeIndex = getFirstNodeIndexByTreeIndex(strTemp);
        return getXmlNodeListByIndex(nodeIndex);
    }

    /**
     * Walks the path until sign appears as a plain character and returns the level size minus 1
     * there; if the list reached before ? has 4 entries, the result is 3. A path without sign
     * returns -1. Each step before the sign is cast to ArrayList, so it must land on a nested
     * list.
     */
    public int getMax(String strTemp,String sign){
        //解析XML路径表达式，获得"?"或"#"的最大下标
        String log = StringUtil.replaceStr(
            StringUtil.replaceStr(strTemp,")",""),"(","");
        ArrayList tempElementList = elementList;//保持总树形结构不变，同时记下当前层次
        String tempStr = log;
        int index = 0;
        String value = "";
        for (int i = 1; i < log.length(); i++) {
            String strTemp1=log.substring(i,i+1);
            // A sign inside a {...} block is not seen here, because the block is consumed as one
            // expression.
            if(strTemp1.equals(sign)){
                return tempElementList.size()-1;
            }else if(strTemp1.equals("{")){
                //i>0
                String nodeExpr = tempStr.substring(i+1,tempStr.indexOf("}",i+1));
                //跳过该节点标识
                i = i + nodeExpr.length()+1;

                //解析变元
                nodeExpr = StringUtil.replaceStr(nodeExpr,"MAX",String.valueOf(tempElementList.size()-1));
                String num = "0";
                try {
                    num = expressionParser.parse(nodeExpr, "NUMBER");
                    //如果表达式计算结果带小数点，进行去舍位处理
                    int pos = num.indexOf(".");
                    if(pos!=-1){
                        num = num.substring(0, pos);
                    }
                } catch (Exception e) {
                    System.out.println("系统发现非法变元参数:" + strTemp + ",拒绝解析!");
                    e.printStackTrace();
                }
                index = Integer.parseInt(num);
            }else{
                index = XmlUtil.getIndex(strTemp1);
            }
            tempElementList = (ArrayList) tempElementList.get(index);
        }
        return -1;
    }

    /**
     * Turns getMax's -1 into null; otherwise returns the index as text, which callers substitute
     * for MAX.
     */
    public String getMaxIndex(String strTemp){
        //解析XML路径表达式，获得"?"的最大下标
        int val = getMax(strTemp,"?");
        if(val==-1){
            return null;
        }
        return String.valueOf(val);
    }

    /**
     * strTemp only sets the range 0 up to the last index at its ?; the condition paths carry their
     * own ? and are tested once per index. Returns the count as text, or null when strTemp has no
     * ?.
     */
    public String getSpecialCount(String strTemp,String clause,String type){
        //根据XML路径表达式,查询满足给定条件的节点个数
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }
        //获得"?"的最大下标
        int num = getMax(strTemp,"?");

        ArrayList clauses = parseClauses(clause);

        int count = 0;
        // With 4 entries at the ? level, num is 3, and indexes 0 to 3 are tested.
        for(int i=0;i<=num;i++){
            //判断条件是否成立
            if(matchClause(clause,type,clauses,i)){
                count++;
            }
        }
        return String.valueOf(count);
    }

    /**
     * Attribute counterpart of getSpecialCount: the range comes from strTemp as given, and the
     * conditions read attributes through matchAttributeClause.
     */
    public String getSpecialCount_attribute(String strTemp,String clause,String type){
        //根据XML路径表达式,查询满足给定条件的属性节点个数
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }

        //获得"?"的最大下标
        int num = getMax(strTemp,"?");
        ArrayList clauses = parseClauses(clause);

        int count = 0;
        for(int i = 0;i<=num;i++){
            //判断条件是否成立
            if(matchAttributeClause(clause,type,clauses,i)){
                count++;
            }
        }
        return String.valueOf(count);
    }

    /**
     * Evaluates min and max as NUMBER expressions after replacing MAX with the last index at the ?
     * level, truncates them, then adds the values at strTemp for every index in that inclusive
     * range whose clause holds. The total is returned as String.valueOf(double), e.g. "12.0".
     */
    public String getSpecialSum(String strTemp,String min,String max,String clause,String type){
        //根据XML路径表达式对满足给定条件的节点进行求合
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }

        String s1 = min;
        String s2 = max;
        String num = getMaxIndex(strTemp);
        s1 = StringUtil.replaceStr(s1,"MAX",num);
        s2 = StringUtil.replaceStr(s2,"MAX",num);
        // If evaluation throws, s1 and s2 keep the substituted text, and parseInt below accepts it
        // only if it is a plain integer.
        try {
            s1 = expressionParser.parse(s1, "NUMBER");
            s2 = expressionParser.parse(s2, "NUMBER");
        } catch (Exception e) {
            System.out.println("系统发现非法变元参数:["+min+"]["+max+"],拒绝解析!");
            e.printStackTrace();
        }
        //如果表达式计算结果带小数点，进行去舍位处理
        int pos1 = s1.indexOf(".");
        if(pos1!=-1){
            s1 = s1.substring(0, pos1);
        }
        pos1 = s2.indexOf(".");
        if(pos1!=-1){
            s2 = s2.substring(0, pos1);
        }
        int n1 = Integer.parseInt(s1);
        int n2 = Integer.parseInt(s2);
        ArrayList clauses = parseClauses(clause);

        double sum = 0;
        String tempStr = strTemp;
        double val = 0;
        // Example: min "0", max "MAX" and 3 entries at the ? level give the range 0..2; an empty
        // range (n1 > n2) returns "0.0". Each value added must parse as a double after trimming.
        for(int i=n1;i<=n2;i++){
            //判断条件是否成立
            if(matchClause(clause,type,clauses,i)){
                //替换"?"为实际的节点索引
                strTemp = StringUtil.replaceStr(tempStr,"?","{"+i+"}").trim();
                val = Double.parseDouble(getValue(strTemp).trim());
                sum += val;
            }
        }

        return String.valueOf(sum);
    }

    /**
     * Attribute counterpart of getSpecialSum: MAX comes from the element part before ':', and each
     * matching attribute value is read with getValue_attribute and parsed as a double.
     */
    public String getSpecialSum_attribute(String strTemp,String min,String max,String clause,String type){
        //根据XML路径表达式对满足给定条件的属性节点进行求合
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }
        //去除属性名
        String num = strTemp.substring(0,strTemp.indexOf(":"));

        String s1 = min;
        String s2 = max;
        // The text before the first ':' drops the attribute name, so getMax walks only element
        // steps; strTemp must contain a ':'.
        num = getMaxIndex(num.trim());
        s1 = StringUtil.replaceStr(s1,"MAX",num);
        s2 = StringUtil.replaceStr(s2,"MAX",num);
        try {
            s1 = expressionParser.parse(s1, "NUMBER");
            s2 = expressionParser.parse(s2, "NUMBER");
        } catch (Exception e) {
            System.out.println("系统发现非法变元参数:["+min+"]["+max+"],拒绝解析!");
            e.printStackTrace();
        }
        //如果表达式计算结果带小数点，进行去舍位处理
        int pos = s1.indexOf(".");
        if(pos!=-1){
            s1 = s1.substring(0, pos);
        }
        pos = s2.indexOf(".");
        if(pos!=-1){
            s2 = s2.substring(0, pos);
        }
        int n1 = Integer.parseInt(s1);
        int n2 = Integer.parseInt(s2);
        ArrayList clauses = parseClauses(clause);

        double sum = 0;
        String tempStr = strTemp;
        double val = 0;
        for(int i=n1;i<=n2;i++){
            //判断条件是否成立
            if(matchAttributeClause(clause,type,clauses,i)){
                //替换"?"为实际的节点索引
                strTemp = StringUtil.replaceStr(tempStr,"?","{"+i+"}").trim();
                val = Double.parseDouble(getValue_attribute(strTemp).trim());
                sum += val;
            }
        }

        return String.valueOf(sum);
    }

    /**
     * Tests indexes from 0 upward and returns the node value at strTemp for the first index whose
     * clause holds. Returns "" when none matches and null when strTemp has no ?.
     */
    public String getSpecialValue(String strTemp,String clause,String type){
        //根据XML路径表达式,查询第一个满足给定条件的节点值
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }
        //获得"?"的最大下标
        int num = getMax(strTemp,"?");
        ArrayList clauses = parseClauses(clause);

        for(int i = 0;i <= num;i++){
            //判断条件是否成立
            if(matchClause(clause,type,clauses,i)){
                // Every ? in strTemp gets the same index.
                strTemp = StringUtil.replaceStr(strTemp,"?","{"+i+"}");
                return getValue(strTemp);
            }
        }
        System.out.println("找不到符合条件[clause:"+clause+",type:"+type+"]的值!");
        return "";
    }

    /**
     * Same search over attributes: the range comes from the element part before ':', and the value
     * is read with getValue_attribute, which gives null when the attribute is absent.
     */
    public String getSpecialValue_attribute(String strTemp,String clause,String type){
        //根据XML路径表达式,查询第一个满足给定条件的属性节点值
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }
        //去除属性名后获得"?"的最大下标
        int num = getMax(strTemp.substring(0,strTemp.indexOf(":")).trim(),"?");
        ArrayList clauses = parseClauses(clause);

        for(int i = 0;i <= num;i++){
            //判断条件是否成立
            if(matchAttributeClause(clause,type,clauses,i)){
                strTemp = StringUtil.replaceStr(strTemp,"?","{"+i+"}");
                return getValue_attribute(strTemp);
            }
        }
        System.out.println("找不到符合条件[clause:"+clause+",type:"+type+"]的值!");
        return "";
    }

    /**
     * Adds the node values at strTemp for every index from min to max inclusive, with no
     * condition. MAX in the bounds becomes the last index at the ? level, and the bounds are
     * truncated as in getSpecialSum.
     */
    public String getSum(String strTemp,String min,String max){
        //根据XML路径表达式对一系列节点求合
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }

        String s1 = min;
        String s2 = max;
        String num = getMaxIndex(strTemp);
        s1 = StringUtil.replaceStr(s1,"MAX",num);
        s2 = StringUtil.replaceStr(s2,"MAX",num);
        try {
            s1 = expressionParser.parse(s1, "NUMBER");
            s2 = expressionParser.parse(s2, "NUMBER");
        } catch (Exception e) {
            System.out.println("系统发现非法变元参数:["+min+"]["+max+"],拒绝解析!");
            e.printStackTrace();
        }
        //如果表达式计算结果带小数点，进行去舍位处理
        int pos = s1.indexOf(".");
        if(pos!=-1){
            s1 = s1.substring(0, pos);
        }
        pos = s2.indexOf(".");
        if(pos!=-1){
            s2 = s2.substring(0, pos);
        }
        int n1 = Integer.parseInt(s1);
        int n2 = Integer.parseInt(s2);

        double sum = 0;
        String tempStr = strTemp;
        double val = 0;
        for(int i=n1;i<=n2;i++){
            //替换"?"为实际的节点索引
            strTemp = StringUtil.replaceStr(tempStr,"?","{"+i+"}");
            //得到值的数字格式
            val = Double.parseDouble(getXmlNodeByIndex(strTemp).getValueStr().trim());
            sum += val;
        }

        return String.valueOf(sum);
    }

    /**
     * Attribute counterpart of getSum: MAX comes from the element part before ':', and every
     * attribute in the range is read with getValue_attribute and must parse as a double.
     */
    public String getSum_attribute(String strTemp,String min,String max){
        //根据XML路径表达式对一系列属性节点求合
        if(strTemp.indexOf("?") == -1){
            System.err.println("参数["+strTemp+"]有错误应该含有?!");
            return null;
        }
        //去除属性名
        String num = strTemp.substring(0,strTemp.indexOf(":"));

        String s1 = min;
        String s2 = max;
        num = getMaxIndex(num.trim());
        s1 = StringUtil.replaceStr(s1,"MAX",num);
        s2 = StringUtil.replaceStr(s2,"MAX",num);
        try {
            s1 = expressionParser.parse(s1, "NUMBER");
            s2 = expressionParser.parse(s2, "NUMBER");
        } catch (Exception e) {
            System.out.println("系统发现非法变元参数:["+min+"]["+max+"],拒绝解析!");
            e.printStackTrace();
        }
        //如果表达式计算结果带小数点，进行去舍位处理
        int pos = s1.indexOf(".");
        if(pos!=-1){
            s1 = s1.substring(0, pos);
        }
        pos = s2.indexOf(".");
        if(pos!=-1){
            s2 = s2.substring(0, pos);
        }
        int n1 = Integer.parseInt(s1);
        int n2 = Integer.parseInt(s2);

        double sum = 0;
        String tempStr = strTemp;
        double val = 0;
        for(int i=n1;i<=n2;i++){
            //替换"?"为实际的节点索引
            strTemp = StringUtil.replaceStr(tempStr,"?","{"+i+"}");
            //得到值的数字格式
            val = Double.parseDouble(getValue_attribute(strTemp).trim());
            sum += val;
        }

        return String.valueOf(sum);
    }

    /**
     * The trimmed path is split by getXmlNodeByIndex into a parent path and a final character.
     */
    public String getValue(String strTemp){
        //根据XML节点完整路径表达式获得节点值
        return getXmlNodeByIndex(strTemp.trim()).getValueStr();
    }

    /**
     * Splits element:name at the first ':', rewrites the element part with toIndexPath and reads
     * that element's attribute map. Returns null when the element has no map or the name is not in
     * it.
     */
    public String getValue_attribute(String strTemp){
        //根据XML属性节点完整路径表达式获得节点值
        int pos = strTemp.indexOf(":");
        //获得该属性所在元素的索引路径
        String elementIndex = strTemp.substring(0,pos).trim();
        //获得该属性名称
        String attributeName = strTemp.substring(pos+1).trim();

        // Rewriting makes a step given on an even level as a plain character or as a {...} block
        // produce the same ({n}) key whenever both give the same index.
        elementIndex = toIndexPath(elementIndex);
        HashMap hashMap = (HashMap) attributeMap.get(elementIndex);
        if(hashMap!=null&&hashMap.containsKey(attributeName)){
            //获得属性值
            return (String) hashMap.get(attributeName);
        }else {
            return null;
        }
    }

    public XmlFileRule getXmlFileRule() {
        return xmlFileRule;
    }

    /**
     * The last character alone is read through XmlUtil.getIndex to pick the node within its
     * parent, not as a {...} block. The earlier characters resolve the parent list through
     * getXmlNodeListByIndex, and the entry found is cast to XmlNode.
     */
    public XmlNode getXmlNodeByIndex(String nodeIndex){
        //根据索引获得相应的节点;
        String index = nodeIndex.substring(nodeIndex.length()-1, nodeIndex.length());
        int i = XmlUtil.getIndex(index);
        //获得父节点
        ArrayList fathers = getXmlNodeListByIndex(nodeIndex.substring(0,nodeIndex.length()-1));
        //得到该节点
        return (XmlNode) fathers.get(i);
    }

    /**
     * Uses the named element's first occurrence, taking child 0 at each intermediate level.
     */
    public XmlNode getXmlNodeByName(String name){
        String index = getFirstNodeIndexByName(name);
        return getXmlNodeByIndex(index);
    }

    /**
     * Strips parentheses, skips the first character, and descends one level per remaining
     * character or {...} block. Unlike existNode it makes no bounds check, and every step must
     * land on a nested list; the result is the list reached at the last step.
     */
    public ArrayList getXmlNodeListByIndex(String nodeIndex){
        //根据索引获得由被该索引表示节点组成的雷同节点列表
        String log = StringUtil.replaceStr(
            StringUtil.replaceStr(nodeIndex,")",""),"(","");

        ArrayList tempElementList = elementList;//保持总树形结构不变，同时记下当前层次
        String tempStr = log;
        int index = 0;
        String value = "";
        for (int i = 1; i < log.length(); i++) {
            String strTemp=log.substring(i,i+1);
            //特殊处理变元下标({#+1}形式)
            if(strTemp.equals("{")){
                //i>0
                String nodeExpr = tempStr.substring(i+1,tempStr.indexOf("}",i+1));
                //跳过该节点标识
                i = i + nodeExpr.length()+1;

                //解析变元
                nodeExpr = StringUtil.replaceStr(nodeExpr,"MAX",String.valueOf(tempElementList.size()-1));
                String num = "0";
                try {
                    num = expressionParser.parse(nodeExpr, "NUMBER");
                    //如果表达式计算结果带小数点，进行去舍位处理
                    int pos = num.indexOf(".");
                    if(pos!=-1){
                        num=num.substring(0,pos);
                    }
                } catch (Exception e) {
                    System.out.println("系统发现非法变元参数:"+nodeIndex+",拒绝解析!");
                    e.printStackTrace();
                }
                index = Integer.parseInt(num);
            }else{
                index = XmlUtil.getIndex(strTemp);
            }
            // Every entry reached is cast to ArrayList, so a path ending on a leaf fails here.
            tempElementList = (ArrayList) tempElementList.get(index);
        }
        //得到最后一层父节点
        return tempElementList;
    }

    /**
     * Resolves the named element's first occurrence and returns the list that path reaches.
     */
    public ArrayList getXmlNodeListByName(String name){
        String nodeIndex = getFirstNodeIndexByName(name);
        return getXmlNodeListByIndex(nodeIndex);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Keys must match the toIndexPath form for getValue_attribute to find them.
     */
    public void setAttributeMap(HashMap attributeMap) {
        this.attributeMap = attributeMap;
    }

    /**
     * Must be set before any path query, since every walk starts from this list.
     */
    public void setElementList(ArrayList elementList){
        this.elementList = elementList;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setXmlFileRule(XmlFileRule xmlFileRule) {
        this.xmlFileRule = xmlFileRule;
    }
}
