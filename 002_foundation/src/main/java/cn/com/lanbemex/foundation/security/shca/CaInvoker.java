package cn.com.lanbemex.foundation.security.shca;

/**
 * JNI entry points for certificate-based file encryption; the native library must be loaded before
 * any of these methods is called.
 */
public class CaInvoker {

	static {
		try {
            // Runs once, when the class is first initialised, so every instance shares the same
            // loaded library.
            System.loadLibrary("ShcaForJava");
		} catch (Exception e) {
			System.out.println("Load dll error");
		}

	}

	/**
	 * @param keyPath 用户证书路径
	 * @param rootCertPath 根证书路径
	 * 
	 * @return 初始化环境 
	 */
    public native boolean init(String keyPath, String rootCertPath);
    
    /**
     * @param srcPath 原文件路径
     * @param dstPath 加密后生成文件路径
     * @param password 密码
     * 
     * @return 加密结果
     */
    public native boolean encryptFile(String srcPath, String dstPath, String password);
    
    /**
     * @param srcPath 原文件路径
     * @param dstPath 解密后生成文件路径
     * @param password 密码
     * 
     * @return 解密结果
     */
    public native boolean decryptFile(String srcPath, String dstPath, String password);
    
    /**
     * @param keyPath 用户证书路径
     * @param old 原密码
     * @param now 新密码
     * 
     * @return 修改结果
     */
    public native boolean changePassword(String keyPath, String old, String now);
}
