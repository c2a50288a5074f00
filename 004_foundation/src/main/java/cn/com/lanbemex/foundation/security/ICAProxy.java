/*
 * Client proxy that lets Java call the ICA COM component through the J-Integra Dispatch base
 * class. Class loading runs in textual order: the init guard and targetClass lookup, one
 * MemberDesc per ICA method pairing Java parameter classes with COM parameter descriptors, then
 * registration of those descriptors under ICA.IID. Constructors bind an instance to an existing
 * COM reference or to a component named by prog id on a machine. Typed methods forward through
 * vtblInvoke; the by-name methods wrap arguments in Variants and go through dispatch-id lookup.
 */
package cn.com.lanbemex.foundation.security;

import com.linar.jintegra.AuthInfo;
import com.linar.jintegra.AutomationException;
import com.linar.jintegra.Dispatch;
import com.linar.jintegra.InterfaceDesc;
import com.linar.jintegra.MemberDesc;
import com.linar.jintegra.Param;
import com.linar.jintegra.Variant;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;

// Java class: ICAProxy to proxy CoClass ICA

public class ICAProxy
	extends Dispatch
	implements ICA, Serializable

{

	/**
	 * Resolved to the ICA interface class during static initialization.
	 */
	public static final Class targetClass;

	// Class constants
	static final int ZERO = 0;

	static
	{
		// Runs the one-time guard before anything else in the class; the shown guard only sets a
		// flag.
		JIntegraInit.init();
		targetClass = classForName("cn.com.lanbemex.foundation.security.ICA");
	}

	/** MemberDesc for cn.com.lanbemex.foundation.security.ICA.DISPID_1_NAME **/
	private static final com.linar.jintegra.MemberDesc md_DISPID_1 = 

	new com.linar.jintegra.MemberDesc(cn.com.lanbemex.foundation.security.ICA.DISPID_1_NAME,
  				new Class [] { 
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("java.lang.String"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Ljava.lang.String;"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Ljava.lang.String;"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Z") },

		// Parameter Desc
  		new Param [] { 

			//  BSTR inFile
				new Param("inFile", 8, 2, 8, null, null),

			//  BSTR* outFile
				new Param("outFile", 16392, 6, 8, null, null),

			//  BSTR* resultMsg
				new Param("resultMsg", 16392, 4, 8, null, null),

			//  VARIANT_BOOL* success
				new Param("success", 16395, 4, 8, null, null),

				new Param("", 24, 0, 8, null, null) } );

	/** MemberDesc for cn.com.lanbemex.foundation.security.ICA.DISPID_2_NAME **/
	private static final com.linar.jintegra.MemberDesc md_DISPID_2 = 

	new com.linar.jintegra.MemberDesc(cn.com.lanbemex.foundation.security.ICA.DISPID_2_NAME,
  				new Class [] { 
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("java.lang.String"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Ljava.lang.String;"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Ljava.lang.String;"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Z") },

		// Parameter Desc
  		new Param [] { 

			//  BSTR inFile
				new Param("inFile", 8, 2, 8, null, null),

			//  BSTR* outFile
				new Param("outFile", 16392, 6, 8, null, null),

			//  BSTR* resultMsg
				new Param("resultMsg", 16392, 4, 8, null, null),

			//  VARIANT_BOOL* success
				new Param("success", 16395, 4, 8, null, null),

				new Param("", 24, 0, 8, null, null) } );

	/** MemberDesc for cn.com.lanbemex.foundation.security.ICA.DISPID_5_NAME **/
	private static final com.linar.jintegra.MemberDesc md_DISPID_5 = 

	new com.linar.jintegra.MemberDesc(cn.com.lanbemex.foundation.security.ICA.DISPID_5_NAME,
  				new Class [] { 
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("java.lang.String"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("java.lang.String"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Ljava.lang.String;"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Z") },

		// Parameter Desc
  		new Param [] { 

			//  BSTR oldPwd
				new Param("oldPwd", 8, 2, 8, null, null),

			//  BSTR newPwd
				new Param("newPwd", 8, 2, 8, null, null),

			//  BSTR* resultMsg
				new Param("resultMsg", 16392, 4, 8, null, null),

			//  VARIANT_BOOL* success
				new Param("success", 16395, 4, 8, null, null),

				new Param("", 24, 0, 8, null, null) } );

	/** MemberDesc for cn.com.lanbemex.foundation.security.ICA.DISPID_6_NAME **/
	private static final com.linar.jintegra.MemberDesc md_DISPID_6 = 

	new com.linar.jintegra.MemberDesc(cn.com.lanbemex.foundation.security.ICA.DISPID_6_NAME,
  				new Class [] { 
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("java.lang.String"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Ljava.lang.String;"),
  				 	 	 	cn.com.lanbemex.foundation.security.ICAProxy.classForName("[Z") },

		// Parameter Desc
  		new Param [] { 

			//  BSTR xmlConfig
				new Param("xmlConfig", 8, 2, 8, null, null),

			//  BSTR* resultMsg
				new Param("resultMsg", 16392, 4, 8, null, null),

			//  VARIANT_BOOL* success
				new Param("success", 16395, 4, 8, null, null),

				new Param("", 24, 0, 8, null, null) } );



  // Static initializer - registers interface descriptions

	static
	{
	// Static initializers run top to bottom, so this block must stay below the md_ fields; placed
	// above them, the array would hold nulls. Links ICA.IID to this proxy class and lists the four
	// member descriptors.
	InterfaceDesc.add(
	  // for main interface
		ICA.IID,
			classForName("cn.com.lanbemex.foundation.security.ICAProxy"),
				null, 
		7,

	  // member descriptions for main interface
		new MemberDesc []
		{
			md_DISPID_1,
			md_DISPID_2,
			md_DISPID_5,
			md_DISPID_6
		});

	}

  // Constructors
	public ICAProxy()
	{
	}

	/**
	 * Wraps an existing COM object reference, binding it with the ICA interface ID.
	 */
	public ICAProxy(Object punk)
		throws IOException
	{
		super(punk, ICA.IID);
	}

	/**
	 * Same, but with an explicit interface ID, for subclasses proxying another interface.
	 */
	protected ICAProxy(Object punk, String iid)
		throws IOException
	{
		super(punk, iid);
	}

	/**
	 * Binds to a component identified by prog id or class name on the given machine, using the
	 * supplied authentication info.
	 */
	public ICAProxy(String machineName, String progIdOrClassName, AuthInfo ai)
		throws UnknownHostException, IOException
	{
		super(machineName, ICA.IID, progIdOrClassName, ai);
	}

	protected ICAProxy(String machineName, String iid, String progIdOrClassName, AuthInfo ai)
		throws IOException
	{
		super(machineName, iid, progIdOrClassName, ai);
	}

	/**
	 * Same target as above, but passes null authentication info to the base constructor.
	 */
	public ICAProxy(String machineName, String progIdOrClassName, boolean remote)
		throws UnknownHostException, IOException
	{
		super(machineName, ICA.IID, progIdOrClassName, null);
	}

  // External connection points - untyped

	public void addListener(String eventName, Object listener, Object param)
		throws IOException
	{
		// Listener registration goes unchanged to Dispatch; removeListener below does the same.
		super.addListener(eventName, listener, param);
	}


	public void encryptFile(java.lang.String inFile, java.lang.String[] outFile, java.lang.String[] resultMsg, boolean[] success)
		throws IOException, AutomationException
	{

		// Arguments follow the descriptor's parameter order, the arrays passed as-is for its
		// pointer parameters, plus a trailing one-element holder for the unnamed last Param in
		// md_DISPID_1.
		Object args[] = 
			{	
				inFile,
				outFile,
				resultMsg,
				success,
				new Object[] {null}};

		
		// Each typed method passes its name and a fixed index: 7 here, then 8, 9 and 10 for
		// decryptFile, changePassword and init.
		vtblInvoke("encryptFile", 7, args );
									

	}


	public void decryptFile(java.lang.String inFile, java.lang.String[] outFile, java.lang.String[] resultMsg, boolean[] success)
		throws IOException, AutomationException
	{

		// Same layout as encryptFile, matching md_DISPID_2.
		Object args[] = 
			{	
				inFile,
				outFile,
				resultMsg,
				success,
				new Object[] {null}};

		
		vtblInvoke("decryptFile", 8, args );
									

	}


	public void changePassword(java.lang.String oldPwd, java.lang.String newPwd, java.lang.String[] resultMsg, boolean[] success)
		throws IOException, AutomationException
	{

		Object args[] = 
			{	
				oldPwd,
				newPwd,
				resultMsg,
				success,
				new Object[] {null}};

		
		vtblInvoke("changePassword", 9, args );
									

	}


	public void init(java.lang.String xmlConfig, java.lang.String[] resultMsg, boolean[] success)
		throws IOException, AutomationException
	{

		// Only three real arguments plus the same trailing holder, matching md_DISPID_6.
		Object args[] = 
			{	
				xmlConfig,
				resultMsg,
				success,
				new Object[] {null}};

		
		vtblInvoke("init", 10, args );
									

	}



		protected String getJintegraVersion()
		{
			return "1.5.5";
		}

	/**
	 * Class lookup for the static initializers; "[Ljava.lang.String;" and "[Z" are the JVM binary
	 * names of String[] and boolean[], which must match the ICA method signatures.
	 */
	static Class classForName(String name) {
		try {
		return Class.forName(name);
		} catch (ClassNotFoundException e) {
		// The checked ClassNotFoundException becomes an Error, so a missing class aborts class
		// initialization without handling in each static field.
		throw new NoClassDefFoundError((e).getMessage());
		}
	}


	/**
	 * Untyped call by member name: arguments become Variants named p0, p1 and so on, the dispatch
	 * id is looked up from the name, and the returned Variant is unwrapped.
	 */
	public Object invokeMethodByName(String name, Object[] args)
		throws NoSuchMethodException, IOException, AutomationException
	{
		// A null args array fails here with NullPointerException.
		Variant[] var = new Variant[args.length];
		for (int i = 0; i < args.length; i++)
		{
			// missing arguments are passed as "parameter not found" errors
			var[i] = args[i] == null ?
				new Variant("p" + i, 10, 2147614724L) :
				new Variant("p" + i, 12, args[i]);
		}
		try
		{
			// A failed name lookup surfaces from getDispatchIdOfName as NoSuchFieldException and
			// is rethrown as NoSuchMethodException to match this method's contract.
			return (super.invoke(name, super.getDispatchIdOfName(name), 1L, var).getVARIANT());
		}
		catch (NoSuchFieldException e)
		{
			throw new NoSuchMethodException ("There is no method called " + name);
		}
	}


	/**
	 * Property read by name with no arguments; unlike invokeMethodByName, a failed lookup escapes
	 * as NoSuchFieldException.
	 */
	public Object getPropertyByName(String name)
		throws NoSuchFieldException, IOException, AutomationException
	{
		Variant[] var = new Variant[0];
		Variant value = super.invoke(name, super.getDispatchIdOfName(name), 2L, var);
		return (value.getVARIANT());
	}

	/**
	 * Parameterized read: one argument named "rhs", with null encoded the same way as a missing
	 * argument in invokeMethodByName.
	 */
	public Object getPropertyByName(String name, Object arg)
		throws NoSuchFieldException, IOException, AutomationException
	{
		Variant[] var = new Variant[1];
		var[0] = arg == null ?
			new Variant("rhs", 10, 2147614724L) :
			new Variant("rhs", 12, arg);
		Variant value = super.invoke(name, super.getDispatchIdOfName(name), 2L, var);
		return (value.getVARIANT());
	}



	public void removeListener(String eventName, Object listener)
		throws IOException
	{
		super.removeListener(eventName, listener);
	}

}
