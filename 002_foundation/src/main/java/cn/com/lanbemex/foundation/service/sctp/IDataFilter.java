/*
 * Defines one reversible transformation step in a session's processing stack. SctpClient runs
 * processSendData through the stack front to back before sending and processRevData back to front
 * after receiving, so each filter must undo on receipt what it did on send. The constants tie
 * message-head byte positions to attribute names and their allowed text values.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;

public abstract interface IDataFilter
{
  public static final byte[] DEFAULT_DATA_FILE_OF_HEAD = { 0, 2, 0, 0, 0 };
  public static final String[] COMPRESS_VALUE_SCOPE = { "0", "1", "2" };

  public static final String[] ENCRYPT_VALUE_SCOPE = { "0" };

  public static final String[] RESRVED_1_VALUE_SCOPE = { "0" };

  public static final String[] RESRVED_2_VALUE_SCOPE = { "0" };

  public static final String DEFAULT_ENCRYPT_VALUE = "0";

  /**
   * Equals DATA_FILTER_SMART_GZIP written as text, and is one of the values in
   * COMPRESS_VALUE_SCOPE.
   */
  public static final String DEFAULT_COMPRESS_VALUE = "2";

  public static final String DEFAULT_RESRVED_1_VALUE = "0";

  public static final String DEFAULT_RESRVED_2_VALUE = "0";

  public static final String COMPRESS_FLAG = "compress";

  public static final String ENCRYPT_FLAG = "encrypt";

  public static final String RESRVED_1_FLAG = "resrved1";

  public static final String RESRVED_2_FLAG = "resrved2";

  public static final String PROTOCOL_FLAG = "sctpProtocol";

  /**
   * Positions 1 to 4 of the message head hold the compress, encrypt and two reserved settings, in
   * the same order as the four *_FLAG attribute names.
   */
  public static final int COMPRESS_INDEX_IN_MH = 1;

  public static final int ENCRYPT_INDEX_IN_MH = 2;

  public static final int RESRVED_1_INDEX_IN_MH = 3;

  public static final int RESRVED_2_INDEX_IN_MH = 4;

  public static final int DATA_FILTER_GZIP = 1;

  public static final int DATA_FILTER_SMART_GZIP = 2;

  public static final int DATA_FILTER_BASE64 = 1;

  public abstract byte[] processRevData(byte[] data, String commandType, boolean debug)
    throws DataProcessException;

  public abstract byte[] processSendData(byte[] data, String commandType, boolean debug)
    throws DataProcessException;

  public abstract void setMessageHead(byte[] messHead);

  public abstract int dataFileInMessHeadIndex();

  public abstract int dataFilterInAttrValue();
}
