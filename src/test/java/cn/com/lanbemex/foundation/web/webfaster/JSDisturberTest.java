package cn.com.lanbemex.foundation.web.webfaster;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.webfaster.JSDisturber;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JSDisturber as a command-line tool: the arguments name the script and what to do with it. */
public class JSDisturberTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesTheDisturbedCopyOfTheScript() throws Exception {
        File js = dir.newFile("page.js");
        Files.write(js.toPath(), ("// add two numbers\nfunction add(first, second) {\n  var total = first + second; /* sum */\n  return total;\n}\n").getBytes("GBK"));
        File target = dir.newFolder("out");
        JSDisturber.main(new String[]{js.getPath(), "-c", ".out", "-d", target.getPath() + "/", "-e", "-i", "1", "-f"});
        String out = new String(Files.readAllBytes(new File(target, "page.js.out").toPath()), "GBK");
        assertFalse(out.contains("add two numbers"));
        assertFalse(out.contains("sum"));
        assertTrue(out.contains("function add("));
        assertFalse(out.contains("first"));
    }
}
