/*
 * Recognizes single-value template tags ${name}, where name is made of word characters: it reads a
 * tag at the start of content, extracts its name, classifies partially typed input and finds the
 * next tag. Having no body, it reports no end tag and is not a block tag.
 */
package cn.com.lanbemex.foundation.monitor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleValueTag implements IMonitorTag {

    private static final String FullTag = "^\\$\\{(\\w+)\\}$";

    private static final String Tag = "^\\$\\{(\\w+)";


    public String getCurrentTag(String ftlcontent) {
        Pattern pattern = Pattern.compile("^\\$\\{(\\w+)\\}");
        Matcher matcher = pattern.matcher(ftlcontent);
        if (matcher.find()) {
            return matcher.group();

        } else
            return null;
    }

    public String getElementName(String element) {
        Pattern pattern = Pattern.compile(FullTag);
        // Pattern.matches requires the whole string to be the tag, so "${a}x" yields an empty
        // name.
        if (Pattern.matches(FullTag, element)) {
            Matcher matcher = pattern.matcher(element);
            if (matcher.find()) return matcher.group(1);
            else return "";

        }
        return "";
    }

    public int getEndTagLength() {

        return 0;
    }

    public String getInnerContent(String ftlContent, int index) {

        return null;
    }

    public boolean isBlockTag() {

        return false;
    }

    /**
     * 0: 标签未完整, 1: 完整标签, -1: 非法标签
     */
    public int isTagElement(String element) {

        // Prefixes such as "$", "${" or "${ab" count as incomplete; "${ab}" fails the prefix
        // pattern because of the closing brace and is then complete; anything else, e.g. "ab",
        // gives -1.
        if ("$".equals(element) || "${".equals(element) || Pattern.matches(Tag, element))
            return 0;
        if (Pattern.matches(FullTag, element)) return 1;
        return -1;
    }

    public int getNextTagPos(String ftlContent) {
        return this.getNextTagPos(ftlContent, 0);
    }

    public int getNextTagPos(String ftlContent, int beginIndex) {
        Pattern pattern = Pattern.compile("\\$\\{(\\w+)\\}");
        Matcher matcher = pattern.matcher(ftlContent);
        if (matcher.find(beginIndex)) {
            // For "ab${x}c" searched from 0 this returns 2, the offset of the dollar sign.
            return ftlContent.indexOf(matcher.group(), beginIndex);
        }
        return -1;
    }

    public static void main(String[] args) {
    }

}
