/*
 * Maps a service id to a generated class name and checks or deletes that class's files under
 * AppEnv.getAppFilePath(). The class file sits under "classes//" in the
 * cn/com/dalderix/choreography/dynamic package path; a source file and a second class file sit
 * under "dynamcJava". checkClassFileIsLoad also resolves the class by name and instantiates it.
 * copyClassFile copies one file to another in 5 KB chunks. All methods are static, and the path
 * methods depend on the naming rule in getClassName.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件有关操作
 * 
 */
public class DynamicClassUtil {

  /**
   * 删除类文件,让其不可用
   * @param serviceId 服务id
   */
  public static void removeClassFile (String serviceId) {
    // Deletes all three files; File.delete returns false without throwing when a file is missing,
    // and the result is ignored, so removing a service with no files does nothing.
    String className = getClassName(serviceId);
    File f = new File(AppEnv.getAppFilePath() + "classes//" + "cn/com/dalderix/choreography/dynamic/" + className + ".class");
    f.delete();    
    f = new File(AppEnv.getAppFilePath() + "dynamcJava" + "//" + className + ".java");
    f.delete();
    f = new File(AppEnv.getAppFilePath() + "dynamcJava" + "//" + "cn/com/dalderix/choreography/dynamic/" + className + ".class");
    f.delete();    
  }
  
  /**
   * 是否已生成class文件，并且可用
   * @param serviceId 服务id
   * @return 是否可用
   */
  public static boolean checkClassFileUsable (String serviceId) {
    String className = getClassName(serviceId);
    File f = new File(AppEnv.getAppFilePath() + "classes//" + "cn/com/dalderix/choreography/dynamic/" + className + ".class");
    // Usable means only that the class file exists under the classes tree; its contents are not
    // checked.
    return f.exists();
  }

  /**
   * 是否已编译class文件
   * @param serviceId 服务id
   * @return 是否编译
   */
  public static boolean checkClassFileIsCompiler (String serviceId) {
    String className = getClassName(serviceId);
    // Looks at the copy under dynamcJava, not the classes path that checkClassFileUsable tests.
    File f = new File(AppEnv.getAppFilePath() + "dynamcJava" + "//" + "cn/com/dalderix/choreography/dynamic/" + className + ".class");
    return f.exists();
  }
  
  /**
   * 是否已加载成功
   * @param serviceId 服务id
   * @return 是否加载成功
   */
  public static boolean checkClassFileIsLoad (String serviceId) {
    try {
      Class c = null;
      // Loads by fully qualified name and needs an accessible no-argument constructor; any
      // Exception, such as ClassNotFoundException or an instantiation failure, yields false.
      c = Class.forName("cn.com.dalderix.choreography.dynamic." + getClassName(serviceId));
      Object object = c.newInstance();
      if(object != null)
        return true;
      return false;
    } catch(Exception e) {
      return false;
    }
  }
  
  /**
   * 获取服务的类名
   * @param serviceId 服务ID
   * @return 类名
   */
  public static String getClassName (String serviceId) {
    // Example: "-pay.order.query" becomes "-pay_order_query", loses one leading "-" to give
    // "pay_order_query", then becomes "Pay_order_query_Script". Only one leading character is
    // stripped, and an empty id throws at substring(0, 1).
    String className = serviceId.replaceAll("\\.", "_");
    if (className.startsWith("-") || className.startsWith("_"))
      className = className.substring(1, className.length());
    className = className.substring(0, 1).toUpperCase() + className.substring(1, className.length());
    className += "_Script";
    return className;    
  }
  
  /**
   * 获取服务对应的方法名前缀
   * @param serviceId 服务ID
   * @return 方法前缀
   */
  public static String getMethodNamePrefix (String serviceId) {
    // Same rule as getClassName without the "_Script" suffix, e.g. "pay.query" gives "Pay_query".
    String methodName = serviceId.replaceAll("\\.", "_");
    if (methodName.startsWith("-") || methodName.startsWith("_"))
      methodName = methodName.substring(1, methodName.length());
    methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1, methodName.length());
    return methodName;    
  }
  
  /**
   * 备份文件
   * @param sourceFile 源文件
   * @param targetFile 目标文件
   */
  public static void copyClassFile(String sourceFile, String targetFile) throws IOException {
    BufferedInputStream inBuff = null;
    BufferedOutputStream outBuff = null;
    try {
      inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
      // The source is opened first, so a missing source throws FileNotFoundException before the
      // target is created or truncated.
      outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

      byte [] b = new byte[1024 * 5];
      int len = 0;
      // read returns -1 at end of file, and only len bytes are written, so the last partial chunk
      // is not padded.
      while((len = inBuff.read(b)) != -1) {
        outBuff.write(b, 0, len);
      }
      outBuff.flush();
    } finally {
      if(inBuff != null) {
        inBuff.close();
      }
      if(outBuff != null) {
        outBuff.close();
      }
    }
  }
}
