/*
 * Declares the protocol handler a ConnectSession carries: the server side checks and parses an
 * incoming message head and stamps accepted properties onto it, while both sides send and receive
 * request parameters and response bytes over the session. SctpClient uses the send overload with
 * two timing arguments, then calls revResponseData once per attempt.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.exception.SctpCommuniteException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract interface ICommuniteHandler
{
  public static final byte[] DATA_CHUNK_HEAD = { -7, -6, -5, -4, -3, -2, 0, 0, 0, 0 };

  public static final int MESS_HEAD_MASTER_LENGTH = 5;

  public abstract boolean prePareProcessMessHead(ConnectSession session, byte[] messHead, SctpServer server)
    throws SctpCommuniteException;

  public abstract List parseMessageHead(byte[] messHead);

  public abstract Object[] revRequestParamsDatas(ConnectSession session)
    throws IOException, SctpCommuniteException;

  public abstract void sendRequestParamsDatas(ConnectSession session, String commandType, byte[] data)
    throws IOException;

  /**
   * The two ints pass through unchanged from SctpClient.execute, which supplies 0 for both when
   * its caller gives none.
   */
  public abstract void sendRequestParamsDatas(ConnectSession session, String commandType, byte[] data, int recacktime, int recdatatime)
    throws IOException;

  public abstract void sendResponseDatas(ConnectSession session, byte[] data)
    throws IOException;

  public abstract byte[] revResponseData(ConnectSession session)
    throws IOException, SctpCommuniteException;

  public abstract byte[] getMessageHead(Map properties);

  public abstract byte getCurrentVersion();

  public abstract byte[] setServerAccepCommunityProperty(byte[] messHead, List properties);
}
