/*
 * Recognises `<iterator value="name">…</iterator>` blocks in template text and extracts their
 * parts. isTagElement sorts text read so far into three cases: a partial opening tag (0), one
 * complete opening tag (1), or something else (-1). getElementName pulls the value name out of a
 * complete opening tag. getInnerContent finds the matching closing tag by counting nested openers
 * and returns the body between. All positional searches go through getTagPosition.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IteratorValueTag implements IMonitorTag {
	
	/**
	 * Anchored at both ends, so the whole string must be exactly one opening tag; group 1 is the
	 * word-character value name.
	 */
	private final static String Tag="^<iterator\\s+value=\"(\\w+)\"\\s*>$";
	
	public String getElementName(String blockElement){
		Pattern p1 = Pattern.compile(Tag);
	    if(Pattern.matches(Tag, blockElement)){
	    	Matcher m1 = p1.matcher(blockElement);  
	        if(m1.find()){   		
	        	return m1.group(1);
	        }else{
	        	return "";
	        }
	    }else{
	    	return "";
	    }
	}

	public int getEndTagLength() {
		return "</iterator>".length();
	}

	public String getInnerContent(String ftlContent, int startPos) {
		List stack = new ArrayList();
		int endPos = startPos;
		// The opening tag must sit at the very start of ftlContent, and the scan for openers and
		// closers begins right after it.
		String startTag = getCurrentTag(ftlContent);
		if(StringUtil.isNullString(startTag)){
			return "";
		}
		int currentPos=startTag.length();
		int nextStartPos;
		int nextEndPos;				
		while(true){	
			nextStartPos = getTagPosition(ftlContent,currentPos,"<iterator\\s+value=\"(\\w+)\"\\s*>");
			nextEndPos = getTagPosition(ftlContent,currentPos,"</\\s*iterator>");	
			// An opener before the next closer is nested, so a marker is pushed and the scan moves
			// one character past it. For example, with `<iterator value="a">x<iterator
			// value="b">y</iterator>z</iterator>`, the inner opener pushes one marker. The first
			// closer pops it. The second closer, with the stack empty, becomes endPos, so the
			// result is `x<iterator value="b">y</iterator>z`.
			if((nextStartPos>=0) && (nextStartPos<nextEndPos) ){
				//发现一个子内层标记
				stack.add(new Integer(1));
				currentPos = nextStartPos+1;
			}else{
				//没有发现内层标记，则寻找当前结束标记
				if(stack.size()>0){
					//有内层标记，则弹出一层
					stack.remove(0);
					currentPos = nextEndPos+1;
				}
				else{
					endPos = nextEndPos;
					break;
				}
			}
		}
		// When no closing tag exists, nextEndPos is -1 with an empty stack, so endPos is -1 and an
		// empty string is returned.
		if(endPos>0){
			return ftlContent.substring(startTag.length(), endPos);
		}else{
			return "";
		}
	}

	public boolean isBlockTag() {
		return true;
	}

	public int isTagElement(String ftlContent) {
		// A result of 0 means the text could still become an opening tag: it is a prefix of
		// `<iterator value="`, or it has reached the name or the closing quote but has no `>` yet.
		// For example, `<iter` gives 0, while `<iterator value="a">` gives 1.
		if("<iterator value=\"".startsWith(ftlContent)||Pattern.matches("<iterator\\s+value=\"(\\w+)", ftlContent) || Pattern.matches("<iterator\\s+value=\"(\\w+)\"\\s*",ftlContent)){
			return 0;
		}else if(Pattern.matches("^<iterator\\s+value=\"(\\w+)\"\\s*>$",ftlContent)){
			return 1;
		}else{
			return -1;
		}
	}

	public int getNextTagPos(String ftlContent) {
		return getNextTagPos(ftlContent,0);
	}

	public int getNextTagPos(String ftlContent, int startPos) {
		return getTagPosition(ftlContent,startPos,"<iterator\\s+value=\"(\\w+)\"\\s*>");
	}

	private int getTagPosition(String mssString, int startPos,String tagRex) {
		Pattern p1 = Pattern.compile(tagRex);  
	    Matcher m1 = p1.matcher(mssString);  
	    if(m1.find(startPos)){   		
	    	// indexOf of the matched text from startPos lands on the same index where the regex
	    	// match starts.
	    	return mssString.indexOf(m1.group(), startPos); 	    	
	    }else{
	    	return -1;
	    }
	}

	/**
	 * Anchored only at the start, so the tag is returned, including any spaces before `>`, even
	 * when body text follows; null means the content does not begin with an opening tag.
	 */
	public String getCurrentTag(String ftlcontent) {
		Pattern p1 = Pattern.compile("^<iterator\\s+value=\"(\\w+)\"\\s*>");  
	    Matcher m1 = p1.matcher(ftlcontent);  
	    if(m1.find()){   		
	    	return m1.group(); 	    	
	    }else{
	    	return null;
	    }
	}

	
}
