/*
 * Exercises the static FileUtil helpers with JUnit 3: each test method passes null, false or zero
 * arguments to one helper and, where the helper returns a value, asserts the result it should give
 * for such input (false, null or 0). JUnit finds the public test* methods by reflection and runs
 * setUp, the test, then tearDown for each one, so the tests need no order and share no state.
 * Tests without an assertion pass whenever the call returns without throwing, so they check only
 * that null input is tolerated.
 */
package cn.com.lanbemex.foundation.test.junit;

import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * 针对FileUtil的测试
 *
 */
public class TestFileUtil
extends TestCase
{
    private FileUtil fileUtil = null;

    public TestFileUtil(String name)
    {
        super(name);
    }

    /**
     * Calls super first so framework setup runs before the field is reset, and each test starts
     * from the same null field.
     */
    protected void setUp() throws Exception
    {
        super.setUp();
        fileUtil = null;
    }

    /**
     * Clears the field before delegating to super, the reverse of the order used in setUp.
     */
    protected void tearDown() throws Exception
    {
        fileUtil = null;
        super.tearDown();
    }

    public void testCopyFile()
    {
        String sname = null;
        String dname = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // With both paths null there is nothing to copy, so false is expected; if the call threw
        // instead, JUnit would report an error rather than a failure.
        boolean actualReturn = FileUtil.copyFile(sname, dname);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testCopyFileToFile()
    {
        String srcFile = null;
        String destFile = null;

        FileUtil fileUtil = this.fileUtil;
        // There is no return value to check: the test passes only if copying between two null
        // paths completes without throwing.
        FileUtil.copyFileToFile(srcFile, destFile);
    }

    public void testDeleteFile()
    {
        File f = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // Deleting a null File must report failure with false rather than throw.
        boolean actualReturn = FileUtil.deleteFile(f);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testDeleteFile1()
    {
        String name = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // Makes the same check through the String overload, so both deleteFile entry points must
        // treat null alike.
        boolean actualReturn = FileUtil.deleteFile(name);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testExists()
    {
        String s_file = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // A null path must not be reported as an existing file.
        boolean actualReturn = FileUtil.exists(s_file);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testFormatFilePath()
    {
        String path = null;
        String expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        // assertEquals passes when both sides are null, so the formatter must return null for null
        // input; an empty string would fail.
        String actualReturn = FileUtil.formatFilePath(path);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testGetSize()
    {
        String file = null;
        long expectedReturn = 0L;

        FileUtil fileUtil = this.fileUtil;
        // The values are compared as primitive longs, and a null path must report a size of 0.
        long actualReturn = FileUtil.getSize(file);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testGetUnixFilePath()
    {
        String s = null;
        String expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        // Converting to a Unix-style path must return null when given null.
        String actualReturn = FileUtil.getUnixFilePath(s);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testIsValidExtendName()
    {
        String file = null;
        String extendName = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // With neither a file name nor an extension to match, the check must answer false.
        boolean actualReturn = FileUtil.isValidExtendName(file, extendName);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testMkDirs()
    {
        String str = null;

        FileUtil fileUtil = this.fileUtil;
        // Passes if the call returns without throwing for a null path; no directory is checked
        // afterwards.
        FileUtil.mkDirs(str);
    }

    public void testMoveFile()
    {
        String sname = null;
        String dname = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        boolean actualReturn = FileUtil.moveFile(sname, dname);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testReadFile()
    {
        InputStream is = null;
        String expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        // Reading from a null stream must yield null text.
        String actualReturn = FileUtil.readFile(is);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testReadFile1()
    {
        String fileName = null;
        String expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        String actualReturn = FileUtil.readFile(fileName);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testReadFileLine()
    {
        String fileName = null;
        int lineIndx = 0;
        String expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        // Index 0 with no file name must give null, whichever base readFileLine counts lines from.
        String actualReturn = FileUtil.readFileLine(fileName, lineIndx);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testReadFileList()
    {
        ArrayList fileList = null;
        String path = null;

        FileUtil fileUtil = this.fileUtil;
        // Both the output list and the directory are null, and the test passes only if the call
        // returns normally.
        FileUtil.readFileList(fileList, path);
    }

    public void testReadFileToBytes()
    {
        InputStream fis = null;
        byte[] expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        byte[] actualReturn = FileUtil.readFileToBytes(fis);
        // assertEquals on arrays uses equals, which compares references, so this passes only when
        // the result is null; any returned array, even an empty one, would fail.
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testReadFileToBytes1()
    {
        String fileName = null;
        byte[] expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        byte[] actualReturn = FileUtil.readFileToBytes(fileName);
        // This is the same null-array expectation, reached through the String file-name overload.
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testUnzipFile()
    {
        String zipFileName = null;
        String destPath = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        boolean actualReturn = FileUtil.unzipFile(zipFileName, destPath);
        // A missing archive name and destination must make unzipping report false.
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testUnzipFile2()
    {
        String zipFileName = null;
        String destPath = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // The second unzip method must meet the same expectation as unzipFile for null input.
        boolean actualReturn = FileUtil.unzipFile2(zipFileName, destPath);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testWriteBytesToFile()
    {
        String fileName = null;
        byte[] content = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // Writing null bytes to a null file name must return false.
        boolean actualReturn = FileUtil.writeBytesToFile(fileName, content);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testWriteBytesToFile1()
    {
        String fileName = null;
        byte[] content = null;
        boolean append = false;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // The three-argument overload, called with append false, must also return false for a null
        // name and null content.
        boolean actualReturn = FileUtil.writeBytesToFile(fileName, content, append);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testWriteFile()
    {
        String fileName = null;
        String content = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // Writing null text to a null file name must return false.
        boolean actualReturn = FileUtil.writeFile(fileName, content);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testWriteFile1()
    {
        String fileName = null;
        String content = null;
        boolean append = false;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // The append variant of writeFile, with append false, must give the same false result for
        // null input.
        boolean actualReturn = FileUtil.writeFile(fileName, content, append);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testZipFile()
    {
        ArrayList souPath = null;
        byte[] expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        // The declared type ArrayList selects the list overload of zipFile, and a null list must
        // produce a null byte array.
        byte[] actualReturn = FileUtil.zipFile(souPath);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testZipFile1()
    {
        String souPath = null;
        byte[] expectedReturn = null;

        FileUtil fileUtil = this.fileUtil;
        // Declared as String, souPath selects the single-String overload of zipFile, and null must
        // again give null bytes.
        byte[] actualReturn = FileUtil.zipFile(souPath);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testZipFile2()
    {
        String zipFileName = null;
        String souPath = null;
        boolean expectedReturn = false;

        FileUtil fileUtil = this.fileUtil;
        // With both arguments null, the two-String overload must report false.
        boolean actualReturn = FileUtil.zipFile(zipFileName, souPath);
        assertEquals("return value", expectedReturn, actualReturn);
    }
    
    
}
