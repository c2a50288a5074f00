/*
 * Manual timing run that reads a local file, calls encrypt and then decrypt on a JdlsCAInvoker,
 * and prints outData as text on success or the message on failure, then the elapsed milliseconds.
 */
package cn.com.lanbemex.foundation.security;

import cn.com.lanbemex.foundation.util.FileUtil;

public class test {
    public static void main(String[] args) {
        long begin = System.currentTimeMillis();
        JdlsCAInvoker tempInvoker = JdlsCAInvoker.getInstance("192.168.1.200", 12345);
        String companyCode = null;
        companyCode = "0001";
        String certSn = null;
        certSn = "31010101000101112345";
        byte[] indata = null;

        indata = FileUtil.readFileToBytes("C:\\1.doc");
        SecurityResult result;
        // The company code is passed in the user-name position.
        result = tempInvoker.encrypt(companyCode, certSn, indata);
        if (result.isSuccess())
            System.out.println(new String(result.getOutData()));
        else
            System.out.println(result.getResultMsg());

        // decrypt is given the original file bytes, not the encrypt output, so the two calls are
        // separate round trips.
        result = tempInvoker.decrypt(companyCode, certSn, indata);
        if (result.isSuccess())
            System.out.println(new String(result.getOutData()));
        else
            System.out.println(result.getResultMsg());

        System.out.println(new StringBuffer("waste time:").append(
                System.currentTimeMillis() - begin).toString());
    }
}
