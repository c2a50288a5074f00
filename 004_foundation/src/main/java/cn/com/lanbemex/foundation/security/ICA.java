/*
 * Java-side contract for a COM automation component with file encryption, file decryption,
 * password change and an init method taking a config string. Results come back through the array
 * parameters, which ICAProxy's descriptors mark as pointer parameters; the DISPID name constants
 * and IID are what ICAProxy uses to describe and bind these members.
 */
package cn.com.lanbemex.foundation.security;

import com.linar.jintegra.AutomationException;

import java.io.IOException;
import java.io.Serializable;

// Java Interface: ICA

public abstract interface ICA
  extends Serializable
{

  //  IDL Iid for ICA = {90343ad2-4df0-409d-b32a-335bffe6993c}
  // @DISPID(1)
  public final static String DISPID_1_NAME = "encryptFile";

  // @DISPID(2)
  public final static String DISPID_2_NAME = "decryptFile";

  // @DISPID(5)
  public final static String DISPID_5_NAME = "changePassword";

  // @DISPID(6)
  public final static String DISPID_6_NAME = "init";

  // ID (CLSID/IID/LIBID) for interface ICA
  public static final int xxDummy = 0;
  /**
   * Its name embeds the same IID as the string below.
   */
  public static final int IID90343ad2_4df0_409d_b32a_335bffe6993c = 1;
  /**
   * Interface ID passed by ICAProxy to Dispatch when binding and to InterfaceDesc.add when
   * registering.
   */
  public static final String IID = "90343ad2-4df0-409d-b32a-335bffe6993c";

  /** @dispid 1 */
  public abstract void encryptFile(java.lang.String inFile, java.lang.String[] outFile, java.lang.String[] resultMsg, boolean[] success)
    throws IOException, AutomationException;

  /** @dispid 2 */
  public abstract void decryptFile(java.lang.String inFile, java.lang.String[] outFile, java.lang.String[] resultMsg, boolean[] success)
    throws IOException, AutomationException;

  /** @dispid 5 */
  public abstract void changePassword(java.lang.String oldPwd, java.lang.String newPwd, java.lang.String[] resultMsg, boolean[] success)
    throws IOException, AutomationException;

  /** @dispid 6 */
  public abstract void init(java.lang.String xmlConfig, java.lang.String[] resultMsg, boolean[] success)
    throws IOException, AutomationException;

}
