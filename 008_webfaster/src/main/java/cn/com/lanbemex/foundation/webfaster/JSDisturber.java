/*
 * Rewrites JavaScript and similar source text and saves the result. It can strip line and block
 * comments, rename function parameters and declared or assigned variables to random names, squeeze
 * whitespace around line breaks and convert line endings. main1 turns the command line into bits
 * in flags plus a few settings and queues the source files. doReplace then walks the queue through
 * replaceFile, which filters by name, loads the file, calls replace and hands the text to write.
 * The source list, the name filters and the keyword list are static and shared by every instance
 * in the JVM; the level, the flags and the used random names belong to each instance.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Title: Java/JSP/JavaScript Comments Disturber/Java</p>
 */
public final class JSDisturber {

    /**
     * Size of the char chunk load reads per call; the whole file still ends up in one string.
     */
    private static final short BUFFER_LENGTH = 4096;

    /**
     * Bit values OR-ed into flags by setFlag and tested by has. Each is a distinct power of two,
     * so options combine freely. Only COMMENTS, VARIABLES, TRIM, UNIX, WINDOWS, BACKUP and
     * GENERATE count as work in main1.
     */
    private static final int VERBOSE = 0x0001;
    private static final int BACKUP = 0x0002;
    private static final int GENERATE = 0x0004;
    private static final int RECURSIVE = 0x0008;
    private static final int FORCE = 0x0010;
    private static final int UNIX = 0x0020;
    private static final int WINDOWS = 0x0040;
    private static final int HELP = 0x0080;
    private static final int TRIM = 0x0100;
    private static final int VARIABLES = 0x0200;
    private static final int COMMENTS = 0x0400;
    /**
     * Levels compared against level. At 2 or more, var declarations are renamed; at 3 or more, any
     * name before '='. Keyword and ignore names are skipped only up to level 3.
     */
    private static final byte VL_VARDEFINES = 2;
    private static final byte VL_EXCEPTKEYWORDS = 3;
    public static final String VERSION = "0.4 BETA";


    private int flags = 0;
    /**
     * Suffix shared by -b and -c; write appends it to the backup name or to the output name.
     */
    private String suffix = "_";
    /**
     * Text put where each removed comment was; with the empty default, comments simply vanish.
     */
    private String replacement = "";
    /**
     * Output directory; write puts each source's bare file name right after it, so it is kept
     * ending in '/'.
     */
    private String destDirectory = "./";
    private int level = VL_VARDEFINES;


    /**
     * Static, so sources queued through any instance are processed by any instance's doReplace.
     */
    private static final Vector sourceList = new Vector();
    /**
     * Regexes built by addFilter; while the list is empty, every file passes.
     */
    private static final Vector filters = new Vector();



    /**
     * 获取文件名
     */
    public static String getFilename(String source) {
        // Drops one trailing slash first, so "a/b/" yields "b" rather than an empty string; a name
        // with no slash is returned whole.
        String s = source.endsWith("/") ?  source.substring(0,
                source.lastIndexOf("/")) : source;
        return s.lastIndexOf("/") >= 0 ? s.substring(s.lastIndexOf("/") + 1,
                s.length()) : s;
    }


    /**
     * A null message means a normal end with status 0; any other message goes to standard error
     * and ends the JVM with status 1.
     */
    public static void  exit(String msg) {
        if (msg != null) {
            System.err.println(msg);
            System.exit(1);
        }
        else {
            System.exit(0);
        }
    }


    public String  getDestDirectory() {
        return destDirectory;
    }

    /**
     * Returns the number of files actually written, summed over the queued sources; a directory
     * adds the count of its written children.
     */
    private long  doReplace() {
        long affected = 0;
        if (!haveSources()) {
            return affected;
        }

        Iterator i = sourceList.iterator();
        while (i.hasNext()) {
            affected += replaceFile((File) i.next());
        }
        return affected;
    }


    private long replaceFile(File file) {

        // Returns 1 when the file was rewritten, otherwise 0: missing paths, directories without
        // -r, names matching no filter, unreadable files and a declined prompt all give 0.
        if (!file.exists()) {
            System.err.println("Error: Source '" + file.getPath() +
                    "' not found!");
            return 0;
        }
        else if (file.isDirectory()) { //是目录：分解处理
            if (has(RECURSIVE)) {
                // Children go through the array overload, which calls back here for each one, so
                // subdirectories are descended too; filters are checked only on files, never on
                // directory names.
                return  replaceFile(file.listFiles());
            }
            else {
                System.err.println("Warning: Source '" + file.getPath() +
                        "' is a directory!");
                return 0;
            }
        }

        // A file passes if its whole name matches at least one filter; String.matches anchors both
        // ends, so ".*\.js" accepts "a.js" but not "a.js.bak".
        if (filters != null && filters.size() > 0) {
            boolean isValidName = false;
            Iterator i = filters.iterator();
            while (i.hasNext()) {
                if (file.getName().matches((String) i.next())) {
                    isValidName = true;
                }
            }

            if (!isValidName) {
                return 0;
            }
        }


        if (has(VERBOSE)) {
            System.out.print("Disturbing " + file.getPath() + " ... ");
        }
        String content = load(file);
        if (content == null) {
            if (has(VERBOSE)) {
                System.out.println("ignored!");
            }
            return 0;
        }
        else {
            // The text given to replace comes from a second read of the file; a false return from
            // write, after a declined prompt, counts as 0 with no message.
            if (write(replace(load(file), replacement), file)) {
                if (has(VERBOSE)) {
                    System.out.println("ok");
                }
                content = null;
                return 1;
            }
            else {
                content = null;
                return 0;
            }
        }
    }


    /**
     * A null array, which listFiles gives when a directory can't be listed, yields 0.
     */
    private long replaceFile(File[] files) {
        long affected = 0;
        if (files == null) {
            return affected;
        }

        for (int i = 0; i < files.length; i++) {
            affected += replaceFile(files[i]);
        }

        return affected;
    }


    /**
     * 是否存在资源
     */
    private boolean haveSources() {
        return sourceList != null && sourceList.size() > 0;
    }


    private void  setFlag(int flag) {
        // Bits only accumulate; nothing clears a flag once set.
        flags |= flag;
    }


    private boolean  has(int flag) {
        // True when any bit of the mask is set; every call here passes a single-bit constant.
        return (flags & flag) > 0;
    }


    private void  setSuffix(String suffix) {
        this.suffix = suffix;
    }


    private void  setReplacement(String replacement) {
        this.replacement = replacement;
    }


    private void  setTargetDirectory(String output) {
        // Adds a trailing slash when missing, so "out" becomes "out/" and write can append file
        // names directly.
        this.destDirectory = output.endsWith("/") ? output : output.concat("/");
    }


    public String  getSuffix() {
        return suffix;
    }


    /**
     * Prints the prompt without a newline and blocks on standard input; an I/O error ends the
     * program.
     */
    private static boolean inputYesOrNo(String msg) {
        System.out.print(msg);
        try {
            // The first byte typed decides; anything but a lowercase 'y' counts as no. The rest of
            // the line is read too, so the next prompt gets the next line.
            int c = System.in.read();
            boolean yes = c == 'y';
            while (c != -1 && c != '\n') {
                c = System.in.read();
            }
            return yes;
        }
        catch (IOException e) {
            e.printStackTrace();
            exit(e.getMessage());
        }
        return false;
    }

    public static void main(String args[]){
    	// 给出参数时按命令行工具处理(见usage())
    	if (args.length > 0) { main1(args); return; }
    	// Without arguments, a fixed input path is run through replace with the variable level set
    	// to 1 and written to a fixed output path.
    	JSDisturber js = new JSDisturber();
    	js.setVarLevel(1);
    	String s = FileUtil.readFile("c:\\common-function.js");
		FileUtil.writeFile("c:/sss.js",js.replace(s,""));
    	
    }
    
    /**
     * Reads options left to right. An option that takes a value consumes the next argument, and
     * any argument not recognised as an option is queued as a source path. Each bad or missing
     * value ends the JVM through exit with status 1.
     */
    public static void main1(String[] args) {
        // main1 is public and can be called directly; an empty array prints usage and exits with
        // status 1.
        if (args.length < 1) { //没有参数
            exit(usage());
        }

        JSDisturber r = new JSDisturber();
        for (int i = 0 ; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-v") || arg.equals("--verbose")) {
                r.setFlag(r.VERBOSE);
            }
            else if (arg.equals("-b") || arg.equals("--backup")) {
                r.setFlag(r.BACKUP);
                if (i < (args.length - 1)) {
                    // -b and -c write the same suffix field, so the later value wins; the two
                    // together are rejected below anyway.
                    r.setSuffix(args[i + 1]);
                    i++;
                }
                else {
                    exit("Error: suffix expected by option -b or --backup!");
                }
            }
            else if (arg.equals("-c") || arg.equals("--copy-to")) {
                r.setFlag(r.GENERATE);
                if (i < (args.length - 1)) {
                    r.setSuffix(args[i + 1]);
                    i++;
                }
                else {
                    exit("Error: suffix expected by option -c or --copy-to!");
                }
            }
            else if (arg.equals("-p") || arg.equals("--replace-to")) {
                if (i < (args.length - 1)) {
                    r.setReplacement(args[i + 1]);
                    i++;
                }
                else {
                    exit("Error: replacement expected by option -p or --replace-to!");
                }
            }
            else if (arg.equals("-d") || arg.equals("--directory")){ //指定目录
                if (i < (args.length - 1)) {
                    r.setTargetDirectory(args[i + 1]);
                    i++;
                }
                else {
                    exit("Error: target directory expected by option -d or --directory!");
                }
            }
            else if (arg.equals("-r") || arg.equals("--recursive")) {//递归替换
                r.setFlag(r.RECURSIVE);
            }
            else if (arg.equals("-f") || arg.equals("--force")) { //直接
                r.setFlag(r.FORCE);
            }
            else if (arg.equals("-u") || arg.equals("--unix")) { //unix
                r.setFlag(r.UNIX);
            }
            else if (arg.equals("-w") || arg.equals("--windows")) { //windows
                r.setFlag(r.WINDOWS);
            }
            else if (arg.equals("-h") || arg.equals("--help")) { //帮助信息
                r.setFlag(r.HELP);
            }
            else if (arg.equals("-t") || arg.equals("--trim")) { //去除空格
                r.setFlag(r.TRIM);
            }
            else if (arg.equals("-i") || arg.equals("--variables")) { //处理JS变量
                r.setFlag(r.VARIABLES);
                if (i < (args.length - 1)) {
                    int level = VL_VARDEFINES; //默认级别
                    try {
                        // A non-number exits. The range checked next is 0 to 4, and at 0 or 1 only
                        // function parameters are renamed.
                        level = Integer.parseInt(args[i + 1]);
                    }
                    catch (Exception ex) {
                        exit("Error: level can be a number(1-3) only!");
                    }
                    if (level < 0 || level > 4) {
                        exit(
                                "Error: level can between 0 and 4(includes 0 and 4) only!");
                    }
                    r.setVarLevel(level);
                    i++;
                }
                else {
                    exit("Error: level expected by option -i or --variables!");
                }

            }
            //增加不处理的变量
            else if (arg.equals("-n") || arg.equals("--ignore")) {
                if (i < (args.length - 1)) {
                    // Comma-separated names, each trimmed; "btn*,x?" adds two patterns to the
                    // shared keyword list.
                    java.util.StringTokenizer st = new java.util.StringTokenizer(args[
                            i + 1], ",");
                    while (st.hasMoreElements()) {
                        r.addIgnoreVarName(st.nextToken().trim());
                    }
                    i++;
                }
                else {
                    exit("Error: varnames expected by option -n or --ingore!");
                }
            }
            //去掉注释
            else if (arg.equals("-e") || arg.equals("--remove-comments")) {
                r.setFlag(r.COMMENTS);
            }
            //需要处理的文件，支持通配符
            else if (arg.equals("-l") || arg.equals("--filter")) {
                if (i < (args.length - 1)) {
                    // The same comma splitting for file-name wildcards, such as "*.js,*.jsp".
                    java.util.StringTokenizer st = new java.util.StringTokenizer(args[
                            i + 1], ",");
                    while (st.hasMoreElements()) {
                        r.addFilter(st.nextToken().trim());
                    }
                    i++;
                }
                else {
                    exit(
                            "Error: filename statements expected by option -l or --filter!");
                }
            }
            else { //无识别的参数
                // Any other argument, including an unknown option such as "-x", is taken as a
                // path.
                r.addSource(new File(arg));
            }
        }

        // With no sources, help is requested instead of processing.
        if (!r.haveSources()) {
            r.setFlag(r.HELP);
        }

        // This check runs before the help check, so without a work option the program ends here
        // with an error, even for -h alone or for no sources.
        if (!r.has(r.COMMENTS) && !r.has(r.BACKUP) && !r.has(r.GENERATE) &&
            !r.has(r.UNIX) && !r.has(r.WINDOWS) && !r.has(r.VARIABLES) &&
            !r.has(r.TRIM)) {
            exit("Error: What can I do for you? (see help)");
        }

        if (r.has(r.UNIX) && r.has(r.WINDOWS)) {
            exit("Error: Incompatible options with -u and -w!");
        }

        if (r.has(r.BACKUP) && r.has(r.GENERATE)) {
            exit("Error: Incompatible options with -b and -c!");
        }

        // Help wins over processing: usage is printed and the program ends with status 0 even when
        // sources were given.
        if (r.has(r.HELP)) {
            if (r.has(r.VERBOSE)) {
                System.out.println(info());
            }
            System.out.println(usage());
            exit(null);
        }

        long affected = r.doReplace();
        if (r.has(r.VERBOSE)) {
            System.out.println("\t" + affected + " file(s) affected.");
        }
    }


    /**
     * 设置变量的级别
     */
    private void  setVarLevel(int level) {
        this.level = level;
    }


    /**
     * 设置处理文件
     */
    private void  addSource(File file) {
        // Paths are queued unchecked; existence is tested only when replaceFile reaches them.
        sourceList.addElement(file);
    }

    private static String info() {
        return "Java/JSP/JavaScript Comments Disturber/Java v" + VERSION + "\n" +
                "Any bugs to contact maintainer@mail.example please!\n";
    }

    public static String usage() {
        return "Usage: java dujid.util.JSDisturber sourcefile [-f] [-h] [-r] [-t] [-u] [-v] [-w]\n" +
               "                         [-i level] [-n names]\n" +
               "                         [-b suffix] [-c suffix]\n" +
               "                         [-d destination] [-p replacement]\n" +
               "Options:\n" +
               "  -b,--backup\n" +
               "\t\t backups the sourcefile with a specified suffix in filename\n" +
               "  -c,--copy-to\n" +
               "\t\t output file will copy to specified filename by the suffix\n" +
               "  -d,--directory\n" +
               "\t\t specifies the target directory to output\n" +
               "  -p,--replace-to\n" +
               "\t\t specifies the string will be replaced\n" +
               "  -v,--verbose\n" +
               "\t\t display the verbose messages\n" +
               "  -f,--force\n" +
               "\t\t don't prompt when anytime(quietly mode)\n" +
               "  -r,--recursive\n" +
               "\t\t replaces directories recursively\n" +
               "  -u,--unix\n" +
               "\t\t using unix linewarp symbol to replace Windows linewarp symbol\n" +
               "  -w,--windows\n" +
               "\t\t using Windows linewarp symbol to replace unix linewarp symbol\n" +
               "  -h,--help\n" +
               "\t\t this page\n" +
               "  -t,--trim\n" +
               "\t\t remove char 'space' from begin and end of the line\n" +
               "  -i,--variables\n" +
               "\t\t disturbs the JavaScript file(variable's name replaces)\n" +
               "  -n,--ingore\n" +
               "\t\t ignores specified name of variables(wildcard supported: * ?)\n" +
               "  -e,--remove-comments\n" +
               "\t\t removes all comments from content\n" +
               "  -l,--filter\n" +
               "\t\t process specified file(wildcard supported: * ?)"
               ;
    }

    /**
     * 替换字符串，返回替换结果
     */
    public String replace(String source, String replacement) {
        // Applies the enabled passes in a fixed order: comments, renaming, trimming, then line
        // endings. Each pass works on the previous one's output, and with no pass flag set the
        // source comes back as is.
        String result = source;
        if (has(COMMENTS)) {
            // Removes line comments together with the whitespace before them, newline included.
            // String literals are matched first and kept, so a "//" inside one, such as a URL, stays.
            Matcher lc = Pattern.compile("(\"(?:\\\\.|[^\"\\\\\n])*\"|'(?:\\\\.|[^'\\\\\n])*')|\\s*//.*").matcher(source);
            StringBuffer sc = new StringBuffer();
            while (lc.find()) {
                // String literals go back through quoteReplacement, so a '$' or backslash inside
                // them is copied literally.
                lc.appendReplacement(sc, lc.group(1) != null ? Matcher.quoteReplacement(lc.group(1)) : replacement);
            }
            String s = lc.appendTail(sc).toString();
            StringBuffer ns = new StringBuffer();
            boolean isAppend = true;
            for (int i = 0; i < s.length(); i++) {
                if (i < s.length() - 1) {
                    if (s.charAt(i) == '/' && s.charAt(i + 1) == '*') {
                        isAppend = false;
                        ns.append(replacement);
                    }
                    if (s.charAt(i) == '*' && s.charAt(i + 1) == '/') {
                        isAppend = true;
                        i = i + 2;
                    }
                }
                // A comment closing at the very end leaves i past the last character.
                if (isAppend && i < s.length()) {
                    ns.append(s.charAt(i));
                }
            }
            result = ns.toString();
            ns = null;
        }

        if (has(VARIABLES)) {
            // Holds every name already renamed in this call, so a name found again on a later line
            // is not renamed twice.
            Vector findVars = new Vector();
            // Captures a function's parameter list, such as "a, b" from "function f(a, b)", which
            // is then split on commas and trimmed.
            Pattern p1 = Pattern.compile("function\\s+\\w+\\s*\\(\\s*([\\w,\\s]+)[^\\)]*");
            Pattern p2;
            if (level >= VL_EXCEPTKEYWORDS) { //local=xxx;
                // From level 3, any identifier followed by '=' is taken, so in "x.y = 1" the name
                // y is picked up.
                p2 = Pattern.compile("([a-z_A-Z]+[\\w]*)\\s*=");  
            }
            else
            if (level >= VL_VARDEFINES) { //var localvar;
                // From level 2, only names after "var" count. For "var a=1,b=2" the capture is
                // "a=1,b=2"; splitting on commas and dropping each "=..." tail yields a and b.
                p2 = Pattern.compile("var\\s+([a-z_A-z]+[\\w,=]*)\\s*[^;]*");
            }
            else {
                p2 = null;
            }

            // Lines come from the text as it was before renaming. Quote checks use these lines,
            // while each rename rewrites the whole of result.
            String[] lines = result.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                Matcher m1 = p1.matcher(line);
                //替换函数参数
                while (m1.find()) {
                    java.util.StringTokenizer paras = new java.util.StringTokenizer(
                            m1.group(1), ",");
                    while (paras.hasMoreTokens()) {
                        // The quote test uses the start of the whole parameter list, so a function
                        // header inside a string on its line is skipped.
                        result = readyReplaceVariable(paras.nextToken().trim(),
                                                      result, findVars, line,
                                                      m1.start(1));
                    }
                }
                //替换变量定义
                if (p2 != null) {
                    Matcher m2 = p2.matcher(line);
                    while (m2.find()) {
                        java.util.StringTokenizer vardefs = new java.util.
                                StringTokenizer(m2.group(1), ",");
                        while (vardefs.hasMoreTokens()) {
                            // Removing "\s*=.*" leaves only the declared name of a token like
                            // "a=1".
                            result = readyReplaceVariable(vardefs.nextToken().
                                    replaceAll("\\s*=.*", ""),
                                    result, findVars, line, m2.start(1));
                        }
                    }
                }
            }
        } //JS
        if (has(TRIM)) { //TRIM
            Pattern p = Pattern.compile(
                    "[\\s&&[^\r\n]]+([\r\n]?)[\\s&&[^\r\n]]+");
            Matcher m = p.matcher(result);
            while (m.find()) {
                // replaceFirst rewrites from the start of the text, and reset makes the next find
                // search the new text; the loop ends when no run is left.
                result = m.replaceFirst(m.group(1));
                m.reset(result);
            }
        }
        if (has(UNIX)) {
            // Runs last, after renaming has rejoined lines with CRLF, so -u still leaves LF-only
            // line endings.
            result = result.replaceAll("\r\n", "\n");
        } //UNIX
        else if (has(WINDOWS)) {
        //Windows
            result = result.replaceAll("\n", "\r\n");
        } 
        return result;
    }

    /**
     * 准备进行变量替换
     */
      private String readyReplaceVariable(String var, String result,
                                          Vector findVars, String line, int endpos) {
          //关键字
          if (getLevel() <= VL_EXCEPTKEYWORDS && isKeyWord(var)) {
              // Up to level 3, names matching a keyword or -n pattern keep their spelling; at
              // level 4 this test is not made.
              return result;
          }
          //未处理过且不在引号内
          if (!findVars.contains(var) && isOutQuots(line, endpos)) {
              // A first sighting inside quotes leaves the name unrecorded, so a later sighting
              // outside quotes can still rename it.
              findVars.addElement(var);
              // The rename covers the whole text, whatever function the name was found in.
              result = replaceVariable(var, result);
          }
          return result;
      }


    public int  getLevel() {
        return level;
    }

    /**
     * 载入文件内容
     */
    private String load(File file) {
        // Reads with the platform default charset. A failure while reading returns null, which
        // replaceFile reports as ignored; failing to open or close the file ends the JVM with
        // status 1.
        StringBuffer sb = new StringBuffer();
        try {
            FileReader fr = new  FileReader(file);
            char[] b = new char[BUFFER_LENGTH];
            try {
                int readBytes;
                while ((readBytes = fr.read(b, 0, b.length)) != -1) {
                    sb.append(b, 0, readBytes);
                }
            }
            catch (Exception ex) {
                return null;
            }
            fr.close();
            fr = null;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            System.exit(1);
        }
        catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

        return sb.toString();
    }

    /**
     * 写入文件内容
     */
    private boolean write(String content, File srcFile) {
        //目标文件路径目录
        String path = getDestDirectory().concat(srcFile.getName());
        // The output path is the destination directory plus the bare name, so with the defaults
        // "src/a.js" goes to "./a.js" in the working directory. With -b the source itself is moved
        // to that path plus the suffix, such as "./a.js_", and the new text is then written under
        // the plain name.
        if (has(BACKUP)) { //backups with specified suffix
            File destFile = new File(path.concat(suffix));
            if (destFile.exists()) { //backup file is exists, shall drop it?
                if (!has(FORCE) &&
                    !inputYesOrNo(
                            "Destination is exists when backup, overwrite it [y/n]?")) {
                    // Declining leaves the source in place and writes nothing.
                    return false;
                }
                if (!destFile.delete()) {
                    exit("Error: Can't remove the destination when backup!");
                }
            }
            // If the source can't be moved, the program ends rather than writing without a backup.
            if (!srcFile.renameTo(destFile)) {
                exit("Error: Can't backup the source file '" + srcFile + "'!");
            }
        }

        //判断目标路径，无目录询问是否创建
        File destination  = new File(getDestDirectory());
        // With -f this block is skipped and the directory is not created; a "no" answer ends the
        // whole run, not just this file.
        if (!destination.exists() && !has(FORCE)) {
            if (!inputYesOrNo(
                     "Destination directory is not exists, make it [y/n]? ")) {
                exit("User break!");
            }
            if (!destination.mkdirs()) {
                exit("Error: Can't make directory '" + destination.getPath() + "'!");
            }
        }

        if (has(GENERATE)) {
            // With -c the new text goes to the name plus the suffix, such as "./a.js_", leaving
            // any file under the plain name untouched.
            path = path.concat(suffix);
        }

        //写文件
        try {
            File file = new  File(path);
            //文件存在
            if (file.exists() && !has(FORCE)) {
                if (!inputYesOrNo("Overwrite '" + file.getPath() +
                                  "' [y/n]? ")) {
                    return false;
                }
            }
            // FileWriter truncates an existing file; any exception while opening or writing ends
            // the program through exit.
            FileWriter fw = new  FileWriter(file);

            fw.write(content);
            fw.close();
        }
        catch (Exception e) {
            exit("Error: Can't write file: " + e.getMessage());
        }
        return true;
    }

    //替换变量名字
    private String replaceVariable(String var, String result){
        // Draws one random name per call and puts it in place of every whole-word occurrence of
        // var that lies outside quotes, line by line.
        String[] lines = result.split("\n");
        // Requires a non-word character, or the start or end of the line, on both sides.
        Pattern pp = Pattern.compile("(\\W+|^)(" + Pattern.quote(var) + ")(\\W+|$)");

        StringBuffer sb = new StringBuffer();
        String newVar = generateRandVarName();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            Matcher mp = pp.matcher(line);
            int from = 0;
            // Each search starts right after the name last found, so a match inside quotes is
            // passed over and the later matches on that line are still renamed.
            while (mp.find(from)) {
                from = mp.end(2);
                // At level 2 or below, property accesses such as "x.name" keep their name.
                if (!isOutQuots(line, mp.start(2)) || getLevel() <= VL_VARDEFINES && mp.group(1).equals(".")) {
                    continue;
                }
                // The line is rebuilt around the matched name, and the search resumes after the
                // inserted name, so that name is not searched again; for var a and new name
                // "_xk3q", "f(a, b)" becomes "f(_xk3q, b)".
                line = line.substring(0, mp.start(2)) + newVar + line.substring(from);
                from = mp.start(2) + newVar.length();
                mp.reset(line);
            }
            sb.append(line);
            // Every line is rejoined with CRLF, so renaming converts all line endings, and a final
            // line without a newline gains one. A line split from CRLF still ends in its CR.
            sb.append(line.endsWith("\r") ? "\n" : "\r\n");
        }
        return sb.toString();
    }

    /**
     * Names handed out by this instance, checked so no two renamed variables get the same new
     * name.
     */
    private Vector varNames = new Vector();
    private final static String usableChars =
            "_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final static String usableNumbers = "0123456789";
    private final static String usableAll = usableChars.concat(usableNumbers);

    /**
     * Builds '_', up to two more '_', one letter or '_', three letters, digits or '_', then up to
     * two trailing '_': 5 to 9 characters, always starting with '_'. Each loop condition draws a
     * fresh random number, so the first extra '_' is almost always added and the second about half
     * the time. A name this instance already gave out is redrawn by recursion.
     */
    private String generateRandVarName() {
     StringBuffer name = new  StringBuffer();
     name.append('_');
     for(int i = 0; i <  Math.random() * 2; i++){ //0-2 number of '_'
       name.append('_');
     }
     name.append(usableChars.charAt( (int) (Math.random() * usableChars.length())));
     for(int i = 2; i < 5; i++){ //2-4 rand long
      name.append(usableAll.charAt((int) (Math.random() * usableAll.length())));
     }
     for(int i = 0; i <  Math.random() * 2; i++){ //0-2 postfix '_'
       name.append('_');
     }
     String res = name.toString();
     if(varNames.contains(res)){
       return generateRandVarName();
     }
     varNames.addElement(res);
     return res;
    }

    //引号内判断
    private boolean isOutQuots(String line, int endpos){
      // Counts quote characters before endpos; an even count of both kinds means outside any
      // string. In x = "a" + y, two double quotes precede y, so y is outside.
      int singleQuote = 0;
      int doubleQuote = 0;
      for(int i  = 0; i < line.length() && i < endpos; i++){
        // A quote inside the other kind of quotes is not counted.
        if(line.charAt(i) == '\'' && doubleQuote % 2 == 0){
          singleQuote++;
        }
        else if (line.charAt(i) == '\"' && singleQuote % 2 == 0) {
          doubleQuote++;
        }
      }
      return singleQuote % 2 == 0 && doubleQuote % 2 == 0;
    }

    /**
     * Regexes matched against whole variable names. The static entries cover event-handler names
     * such as onclick and a few DOM property names, and addIgnoreVarName appends to the same
     * shared list.
     */
    private static final Vector keywords = new Vector();
    static {
      keywords.addElement("on\\w+");
      keywords.addElement("background");
      keywords.addElement("foreground");
      keywords.addElement("align");
      keywords.addElement("innerHTML");
      keywords.addElement("innerText");
    }

    /**
     * True when any pattern matches the entire name, since String.matches is anchored.
     */
    private boolean isKeyWord(String varname) {

      Iterator i = keywords.iterator();
      while(i.hasNext()){
        if(varname.matches((String)i.next())) {
          return true;
        }
      }
      return false;
    }

    public boolean  addIgnoreVarName(String varname) {
       // Turns '*' into \w+ and '?' into \w?, so "btn*" matches btnOk but not btn itself; returns
       // false when the same pattern is already listed.
       String var = varname.replaceAll("\\*", "\\\\w+").replaceAll("\\?", "\\\\w?");
       if(keywords.contains(var))return false;
       keywords.addElement(var);
       return true;
    }

    public boolean addFilter(String name) {
       // Characters other than letters, digits and the wildcards are escaped. "*" matches any
       // characters and "?" at most one, as a file name may hold dots or hyphens.
       String filterName = name.replaceAll("([^\\w*?])", "\\\\$1").replaceAll("\\*", ".*").replaceAll("\\?", ".?");
       // For "*.js" the stored pattern is ".*\.js", which accepts "a.js" but not "a.jsx".
       if(filters.contains(filterName)) return false;
       filters.addElement(filterName);
       return true;
    }

}
