/*
 * Generates Java source for one service choreography, writes it to a .java file, compiles it
 * in-process with javac and copies the resulting .class into the application's classes directory.
 * create() drives the fixed sequence: init() sets the class name and paths and writes the header,
 * imports and ServiceContext field. Then a globalParameter() method is emitted, followed by three
 * methods per transition (condition, prepare, parameter), then the closing brace, the file, the
 * compile and the copy. All text is accumulated in the shared javaContent buffer, so every step
 * depends on the order create() calls them in.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.DynamicClassUtil;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.GlobalParameterBuilder;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.TransitionConditionBuilder;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.TransitionParameterBuilder;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.TransitionPrepareBuilder;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyParam;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.startup.AppEnv;

import com.sun.tools.javac.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 生成服务编排的动态class
 */
public class CreateScriptJavaFile {

	/**
	 * 服务编排VO
	 */
	private ServiceChoreography serviceChoreography;

	/**
	 * Holds the whole generated source; each builder method appends to it, so the result is a
	 * valid class only if the brace opened in initStartContent is closed at the end of create().
	 */
	private StringBuffer javaContent = new StringBuffer();

	/**
	 * Used for the class declaration, its constructor and both the .java and .class file names;
	 * these must match because javac requires a public class to live in a file of the same name.
	 */
	private String className;

	/**
	 * Ends with "/", so file names and the package directory path are concatenated straight onto
	 * it.
	 */
	private String javaFilePath;

	/**
	 * 构造函数
	 */
	public CreateScriptJavaFile(ServiceChoreography serviceChoreography) {
		this.serviceChoreography = serviceChoreography;
	}

	/**
	 * 创建class,并编译
	 *
	 * @throws Exception
	 */
	public synchronized void create() throws Exception {
		// Must run first: className and javaFilePath are read by every later step, and the
		// package, imports and field must precede the methods.
		init();
		this.createGlobalParameter();
		this.createTransitionMethod(serviceChoreography.getServiceTransitionList());
		// Closes the class body opened in initStartContent.
		javaContent.append("}");
		// The source must exist on disk before compileClass runs, and the compiled class must
		// exist before deploy copies it.
		toFile();
		compileClass();
		deploy();
	}

	/**
	 * 初始化
	 */
	private void init() {
		className = DynamicClassUtil.getClassName(serviceChoreography.getServiceId());
		javaFilePath = AppEnv.getAppFilePath() + "dynamcJava" + "/";
		this.initStartContent();
	}

	/**
	 * 初始化文件内容
	 */
	private void initStartContent() {
		// The package is fixed, and deploy() builds the .class paths from this same package
		// directory; if one changes, the other must too.
		javaContent.append("package cn.com.dalderix.choreography.dynamic;\r\n\r\n");
		this.initImport();
		javaContent.append("public class " + className + " {\r\n\r\n");
		javaContent.append("public " + className + "(){\r\n}\r\n\r\n");
		// The field and setter let a ServiceContext be injected into instances of the generated
		// class.
		javaContent.append("private ServiceContext serviceContext;\r\n\r\n");
		javaContent.append("public void setServiceContext(ServiceContext serviceContext){\r\n  this.serviceContext = serviceContext;\r\n}\r\n");
	}

	/**
	 * 输出文件import部分代码
	 */
	private void initImport() {
		javaContent.append("import java.util.HashMap;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.util.StringUtil;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.startup.AppEnv;\r\n");
		javaContent.append("import java.lang.*;\r\n");
		javaContent.append("import java.util.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.util.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.logic.handlers.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.action.BaseVO;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.dao.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.agent.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.agent.service.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.manager.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.manager.config.*;\r\n");
		javaContent.append("import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;\r\n");

		// Used as a set so each distinct type name yields one import, even when several parameters
		// share a type.
		Map outClass = new HashMap();
		Iterator it = this.serviceChoreography.getParameterTypeMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String type = (String) entry.getValue();
			outClass.put(type, "");
		}
		Iterator it_class = outClass.keySet().iterator();
		while (it_class.hasNext()) {
			String classItem = (String) it_class.next();
			// Types in java.lang, the listed primitives and their listed arrays need no import and
			// are skipped; any other value is emitted verbatim, so it must be fully qualified,
			// e.g. "java.math.BigDecimal" becomes "import java.math.BigDecimal;".
			if (!"Object".equals(classItem)
				&& !"Object[]".equals(classItem)
				&& !"String".equals(classItem)
				&& !"Integer".equals(classItem)
				&& !"Double".equals(classItem)
				&& !"Float".equals(classItem)
				&& !"int".equals(classItem)
				&& !"double".equals(classItem)
				&& !"float".equals(classItem)
				&& !"byte".equals(classItem)
				&& !"String[]".equals(classItem)
				&& !"Integer[]".equals(classItem)
				&& !"Double[]".equals(classItem)
				&& !"Float[]".equals(classItem)) {
				javaContent.append("import " + classItem + ";\r\n\r\n");
			}
		}

	}

	/**
	 * 创建公用参数设置的语句
	 */
	private void createGlobalParameter() {
		// The method body is the concatenated builder output for each global parameter in list
		// order; an empty list gives an empty method.
		javaContent.append("public void globalParameter(){\r\n");
		List globalParamList = this.serviceChoreography.getGlobalParamList();
		for (int i = 0; i < globalParamList.size(); i++) {
			javaContent.append(new GlobalParameterBuilder().builder((ChoreographyParam) globalParamList.get(i), this.serviceChoreography.getParameterTypeMap()));
		}
		javaContent.append("}\r\n\r\n");
	}

	/**
	 * 创建所有的连线方法
	 *
	 * @param serviceTransitionList
	 */
	private void createTransitionMethod(List serviceTransitionList) {
		// Each transition adds three methods, all named after its from and to nodes.
		for (int i = 0; i < serviceTransitionList.size(); i++) {
			this.createOneTransitionMethod((ChoreographyTransition) serviceTransitionList.get(i));
		}
	}

	/**
	 * 创建函数
	 *
	 * @param tran
	 */
	private void createOneTransitionMethod(ChoreographyTransition tran) {
		this.createConditionMethod(tran);
		this.createPrepareMethod(tran);
		this.createParameterMethod(tran);
		javaContent.append("\r\n");
	}

	/**
	 * 创建 方法_condition()
	 *
	 * @param tran
	 */
	private void createConditionMethod(ChoreographyTransition tran) {
		// The name joins the two node prefixes, e.g. prefixes "a" and "b" give a_b_condition(). If
		// two transitions map to the same pair of prefixes, the same method is declared twice and
		// compilation fails.
		javaContent.append("public boolean " + DynamicClassUtil.getMethodNamePrefix(tran.getFromNode()) + "_" + DynamicClassUtil.getMethodNamePrefix(tran.getToNode()) + "_condition(){\r\n");
		javaContent.append(new TransitionConditionBuilder().builder(tran, this.serviceChoreography.getParameterTypeMap()));
		javaContent.append("}\r\n\r\n");
	}

	/**
	 * 创建 方法_prepare()
	 *
	 * @param tran
	 */
	private void createPrepareMethod(ChoreographyTransition tran) {
		javaContent.append("public void " + DynamicClassUtil.getMethodNamePrefix(tran.getFromNode()) + "_" + DynamicClassUtil.getMethodNamePrefix(tran.getToNode()) + "_prepare(){\r\n");
		javaContent.append(new TransitionPrepareBuilder().builder(tran, this.serviceChoreography.getParameterTypeMap()));
		javaContent.append("}\r\n\r\n");
	}

	/**
	 * 创建 方法_parameter()
	 *
	 * @param tran
	 */
	private void createParameterMethod(ChoreographyTransition tran) {
		javaContent.append("public Map " + DynamicClassUtil.getMethodNamePrefix(tran.getFromNode()) + "_" + DynamicClassUtil.getMethodNamePrefix(tran.getToNode()) + "_parameter(){\r\n");
		// The local map is declared before the parameter statements are appended and is returned
		// after them, so those statements can fill it.
		javaContent.append("  Map map = new HashMap();\r\n");
		List parameterList = tran.getParamMappings();
		for (int i = 0; i < parameterList.size(); i++) {
			javaContent.append(new TransitionParameterBuilder().builder((ChoreographyParam) parameterList.get(i), this.serviceChoreography.getParameterTypeMap()));
		}
		javaContent.append("  return map;\r\n");
		javaContent.append("}\r\n\r\n");
	}

	/**
	 * 编译文件
	 *
	 * @throws Exception
	 */
	private void compileClass() throws Exception {
		// Output goes to javaFilePath plus the package path, which is where deploy() expects the
		// .class file; the classpath is the application's lib directory and the application's
		// classes for imported types.
		String[] source = {"-d", javaFilePath, javaFilePath + className + ".java", "-classpath", AppEnv.getAppFilePath() + "lib/*" + File.pathSeparator + ServiceChoreography.class.getProtectionDomain().getCodeSource().getLocation().getPath()};

		// javac's Main.compile returns 0 on success; a return of 1 means compile errors and is
		// turned into an exception naming the class.
		int result = Main.compile(source);
		if (result == 1) {
			throw new Exception("编译" + className + ".java失败");
		}
	}

	/**
	 * 部署，将 编译后的class文件拷贝到 适当目录下
	 */
	private void deploy() throws IOException {
		// The target directory mirrors the package path under the application's classes directory;
		// mkdirs also creates any missing parents.
		File file = new File(AppEnv.getAppFilePath() + "classes//" + "cn/com/dalderix/choreography/dynamic/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// The source is where javac's -d option placed the class: the output root plus the package
		// path.
		DynamicClassUtil.copyClassFile(javaFilePath + "cn/com/dalderix/choreography/dynamic/" + className + ".class", AppEnv.getAppFilePath() + "classes//" + "cn/com/dalderix/choreography/dynamic/" + className + ".class");
	}

	/**
	 * 将输出流生成文件
	 *
	 * @throws Exception
	 */
	private void toFile() throws Exception {
		File file = new File(javaFilePath);
		if (!file.exists()) {
			// mkdir creates only the last directory, so the application file path itself must
			// already exist.
			file.mkdir();
		}
		FileOutputStream out = new FileOutputStream(javaFilePath + className + ".java");
		// getBytes() uses the platform default charset, so the file's encoding follows the JVM's
		// default.
		out.write(javaContent.toString().getBytes());
		out.close();
	}

}
