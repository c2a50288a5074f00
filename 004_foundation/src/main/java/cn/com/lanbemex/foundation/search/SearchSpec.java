/*
 * Builds a query URL from a fixed table of search engines, each row holding engine name, base URL
 * and result-count parameter; the public int constants equal the row indexes.
 */
package cn.com.lanbemex.foundation.search;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.net.URLEncoder;

public class SearchSpec {
    private static final int NAME_INDEX = 0;
    private static final int URL_INDEX = 1;
    private static final int PARAM_INDEX = 2;

    public static final int GOOGLE = 0;
    public static final int INFOSEEK = 1;
    public static final int LYCOS = 2;
    public static final int HOTBOT = 3;

    public static String[][] commonSpecs = {
        {"google", "http://www.google.com/search?q=", "&num="},
        {"infoseek", "http://infoseek.go.com/Titles?qt=", "&nh="},
        {"lycos", "http://lycospro.lycos.com/cgi-bin/pursuit?query=", "&maxhits="},
        {"hotbot", "http://www.hotbot.com/?MT=", "&DC="}
    };

    public static int getEngineIndex(String engine) {
        for (int i = 0; i < commonSpecs.length; ++i) {
            // Case-insensitive match on the name column; a null or unknown name yields -1, which
            // makeURL rejects.
            if (commonSpecs[i][SearchSpec.NAME_INDEX].equalsIgnoreCase(engine))  return i;
        }
        return -1;
    }

    public static String makeURL(String engine, String searchString, String numResults) {
        return makeURL(getEngineIndex(engine), searchString, numResults);
    }

    public static String makeURL(int selectedEngine, String searchString, String numResults) {

        if (StringUtil.isNullString(searchString) || selectedEngine >= commonSpecs.length || selectedEngine < 0) {
            return null;
        }

        // A missing count or "0" defaults to "10".
        if (StringUtil.isNullString(numResults) || (numResults.equals("0")))  numResults = "10";

        StringBuffer address = new StringBuffer();
        // Example: engine "GOOGLE", text "a b", no count gives row 0's base URL + "a+b" + its
        // count parameter + "10"; both values pass through the single-argument URLEncoder.encode,
        // which uses the platform default charset.
        address.append(commonSpecs[selectedEngine][SearchSpec.URL_INDEX])
               .append(URLEncoder.encode(searchString))
               .append(commonSpecs[selectedEngine][SearchSpec.PARAM_INDEX])
               .append(URLEncoder.encode(numResults));

        return(address.toString());
      }

}
