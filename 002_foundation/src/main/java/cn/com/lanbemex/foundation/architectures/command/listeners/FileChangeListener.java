/*
 * Polls a directory on a fixed cycle and turns each file in it into a command request. Each cycle
 * runWorking calls work, which lists the directory and passes each file path to doBusiness.
 * doBusiness deserializes the bytes into a BaseVO, puts it under the key "vo" in a map, builds a
 * NetGateAction command through CommandFactory and runs it through CommandExecutor. A file is
 * deleted only when that command returns without an exception, so a file that fails stays put and
 * is picked up again on the next cycle. The cycle length and the directory are static fields set
 * by the constructor, so every instance shares them.
 */
package cn.com.lanbemex.foundation.architectures.command.listeners;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.util.HashMap;

public class FileChangeListener extends AbstractDeadCycleThread
{

    /**
     * Minimum length of one polling cycle in milliseconds; it is static, so constructing another
     * listener changes it for all of them.
     */
    public static long waittime = 2000L;
    /**
     * Start and end timestamps of the current cycle, used by runWorking to work out how long to
     * sleep.
     */
    private long startTime;
    private long endTime;
    /**
     * Directory scanned by work; it is static and overwritten by each constructor call.
     */
    public static String tempResultPath = "";
    public static String responsePath = "";

    public FileChangeListener(long waittime, String tempResultPath)
    {
        startTime = 0L;
        endTime = 0L;
        FileChangeListener.waittime = waittime;
        FileChangeListener.tempResultPath = tempResultPath;
        responsePath = responsePath;
    }

    public void runBefore()
    {
        System.out.println("**********************************************");
        System.out.println("\u76D1\u542C\u7A0B\u5E8F\u7CFB\u7EDF\u521D\u59CB\u5316\u53C2\u6570[\u5904\u7406\u5468\u671F\uFF1A" + waittime + "\u6beb\u79d2\uFF0C" + "\u4e34\u65f6\u8fd4\u56de\u76ee\u5f55:" + tempResultPath + ",\u7ed3\u679c\u6587\u4ef6\u4fdd\u5b58\u76ee\u5f55:" + responsePath + "]");
        System.out.println("**********************************************");
        startTime = 0L;
        endTime = 0L;
    }

    public void runAfter()
    {
    }

    public void runWorking()
    {
        startTime = System.currentTimeMillis();
        work();
        try
        {
            endTime = System.currentTimeMillis();
            // Sleeps only for the rest of the cycle, so cycles start about waittime apart: with
            // waittime 2000 and work taking 500 ms it sleeps 1500 ms, while work taking 2300 ms
            // means no sleep. An interrupted or failed sleep is ignored.
            if(endTime - startTime < waittime)
                sleep(waittime - (endTime - startTime));
        }
        catch(Exception ex) { }
    }

    public void work()
    {
        File dirs = new File(tempResultPath);
        // A missing directory only logs a message and ends this cycle, and the loop keeps polling,
        // so creating the directory later is enough.
        if(!dirs.exists())
        {
            System.out.println("\u8FD4\u56DE\u6570\u636E\u4E34\u65F6\u76EE\u5F55[" + tempResultPath + "]\u4E0D\u5B58\u5728\uFF01");
            return;
        }
        File files[] = dirs.listFiles();
        StringBuffer sb = new StringBuffer();
        long count = files.length;
        if(count > 0L)
        {
            System.out.println("\r\n===========================================================");
            System.out.println("\u6b63\u5728\u5904\u7406" + count + "\u4e2a\u8bf7\u6c42\u6587\u4ef6...");
            int success = 0;
            int failed = 0;
            // Files are handled one at a time in listFiles order; an exception from one file is
            // counted as a failure and does not stop the rest.
            for(int i = 0; (long)i < count; i++)
                try
                {
                    boolean b = doBusiness(files[i].getPath());
                    if(b)
                    {
                        sb.append("" + files[i].getAbsoluteFile() + "\u5904\u7406\u6210\u529f\uFF01\r\n");
                        success++;
                    } else
                    {
                        sb.append("" + files[i].getAbsoluteFile() + "\u5904\u7406\u5931\u8d25\uFF0C\u8bf7\u67E5\u770Bjdlsetax.log" + "\r\n");
                        failed++;
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    sb.append("" + files[i].getAbsoluteFile() + "\u5904\u7406\u5931\u8d25:" + ex.toString() + "\r\n");
                    failed++;
                }

            StringBuffer sb_info = new StringBuffer();
            // The failure count is appended to the summary only when at least one file failed.
            sb_info.append(SysUtil.getSysDate("yyyy-MM-dd HH:mm:ss") + " \u672c\u6b21\u5171\u5904\u7406" + count + "\u4e2a\u8BF7\u6C42\u6587\u4EF6\uFF0C" + "\u6210\u529F" + success + "\u4E2A");
            if(failed > 0)
                sb_info.append("\u5931\u8D25" + failed + "\u4E2A");
            sb_info.append("\u3002");
            System.out.println(sb_info.toString());
            System.out.println("===========================================================\r\n");
        }
    }

    /**
     * Returns true only after the command has run and the file has been deleted. A read error
     * propagates to work as an exception, while a deserialization error or a failure in building
     * or running the command returns false; in each failing case the file is left in place.
     */
    public boolean doBusiness(String path)
        throws Exception
    {
        byte recvBytes[] = FileUtil.readFileToBytes(path);
        System.out.println("\u6B63\u5728\u5904\u7406\u6587\u4EF6[" + path + "]...");
        System.out.println("\u8BFB\u53D6\u6570\u636E\u6210\u529F!\u6B63\u5728\u5C06\u4F20\u6765\u7684\u6570\u636E\u5B57\u8282\u8F6C\u6362\u5230\u5BF9\u8C61BaseVO...");
        BaseVO vo = null;
        try
        {
            vo = (BaseVO)SysUtil.remoteByteToObject(recvBytes);
        }
        catch(Exception ex)
        {
            System.out.println("NetGateServlet\u5728\u5C06\u4F20\u6765\u7684\u5B57\u8282\u8F6C\u6362\u5230\u5BF9\u8C61\u65F6\u5931\u8D25[" + ex.getMessage() + "]!");
            ex.printStackTrace();
            return false;
        }
        System.out.println("\u5B57\u8282\u8F6C\u6362\u5230\u5BF9\u8C61BaseEtaxVO\u6210\u529F!\u6B63\u5728\u51C6\u5907\u63D0\u4EA4\u540E\u53F0EjbServer\u8FDB\u884C\u5904\u7406,\u6267\u884CNetGateAction...");
        HashMap inputMap = new HashMap();
        // The VO goes under the key "vo", the same key NetGateReceiver.handle reads from its input
        // map.
        inputMap.put("vo", vo);
        BaseCommand responseCommand = null;
        try
        {
            System.out.println("\u6B63\u5728\u521B\u5EFACOMMAND\u5BF9\u8C61...");
            BaseCommand requestCommand = CommandFactory.getInstance().getCommand("NetGateAction", inputMap);
            System.out.println("\u521B\u5EFA\u6210\u529F,\u6B63\u5728\u5C06COMMAND\u63D0\u4EA4\u540E\u53F0RECEIVER\u6267\u884C...");
            responseCommand = CommandExecutor.getInstance().executeCom(requestCommand);
            System.out.println("COMMAND\u6267\u884C\u7ED3\u675F,\u6210\u529F\u6536\u5230\u540E\u53F0RECEIVER\u6267\u884C\u7ED3\u679C!");
            // Deletion comes after execution, so an error before this point leaves the file to be
            // processed again.
            FileUtil.deleteFile(path);
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.out.println("\u6267\u884CAction[NetGateAction]\u51FA\u9519\uFF01" + ex.getMessage());
            return false;
        }
    }

    public static void main(String args[])
        throws Exception
    {
        // Expects the command configuration file, the cycle length and the directory to scan, in
        // that order.
        if(args.length < 3)
        {
            System.out.println("\u4F20\u5165\u53C2\u6570\u4E0D\u8DB3!\u53C2\u6570\u683C\u5F0F[CommandConfigFile,listenerTimer,listenerPath]!");
            return;
        }
        ConfigReader.initConfig(args[0]);
        // The cycle length is parsed as a Double and truncated, so "2500.9" gives 2500 ms.
        FileChangeListener listener = new FileChangeListener((new Double(args[1])).intValue(), args[2]);
        listener.run();
    }

}
