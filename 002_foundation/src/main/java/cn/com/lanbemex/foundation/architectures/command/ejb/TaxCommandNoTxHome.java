/*
 * Home interface whose create call gives clients a TaxCommandNoTx remote reference to the second
 * command bean.
 */
package cn.com.lanbemex.foundation.architectures.command.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaxCommandNoTxHome extends EJBHome {

	public TaxCommandNoTx create() throws CreateException, RemoteException;
}
