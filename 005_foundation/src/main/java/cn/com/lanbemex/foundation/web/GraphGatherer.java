/*
 * Polls a servlet on a background thread and keeps, per sample name, a newest-first history of
 * long values that the graph applet reads. getSamples registers names and returns the live lists,
 * and a single instance is shared through getGatherer under the static lock, keeping the servlet
 * address of the first call. Each round POSTs every registered name, parses name=value reply lines
 * into the histories, increments the round counter and sleeps for the polling period. The thread
 * stops when clearSamples detaches it or when getSamples has not been called within the polling
 * timeout; getSamples and makeThreadAlive start a new thread when none is attached.
 */
package cn.com.lanbemex.foundation.web;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 定时向servlet请求图表的样本数据
 */
final class GraphGatherer implements Runnable
{
  private static final Object NOVALUE = new Object();

  private static final long NODATA = -1;

  public static final long DEFAULT_POLLING = 2000;

  /**
   * 120000 ms, two minutes.
   */
  public static final long DEFAULT_TIMEOUT = 1000 * 120;

  private int mMaxSamplesToStore = 420;

  private long mPollingFrequency = DEFAULT_POLLING;

  private long mPollingTimeout = DEFAULT_TIMEOUT;

  private Hashtable mSampleLists;

  private String mSampleServlet = null;

  private static GraphGatherer theGatherer;

  /**
   * Time of the last getSamples call; run measures both the idle timeout and the reported elapsed
   * time from it.
   */
  private long mLastGetTime = 0;

  private long mLastWasteTime;

  /**
   * Volatile because run reads it in its loop condition without holding the lock.
   */
  private volatile Thread mThread = null;

  /**
   * Completed polling rounds; the applet redraws when this grows.
   */
  private long mLastSampleNumber = 0;

  @SuppressWarnings("unused")
  private boolean mSamplesRequested = false;

  private Hashtable mLatestValues;

  private static Object lock = new Object();

  @SuppressWarnings("unchecked")
  private GraphGatherer(String sampleServlet)
  {
    Debug.say("Constructing GraphGatherer...");
    mSampleServlet = sampleServlet;

    Debug.say("Sample servlet at " + mSampleServlet);
    mLatestValues = new Hashtable();
    mSampleLists = new Hashtable();
  }

  /**
   * Empties all histories and detaches the thread; the interrupt wakes it from its sleep, and
   * since it is no longer mThread its loop ends.
   */
  public void clearSamples()
  {
    synchronized (lock)
    {
      mSampleLists.clear();
      if (mThread != null)
      {
        mThread.interrupt();
      }
      mThread = null;
      Debug.say("mThread set to null");
    }
  }

  /**
   * 按KEY存储样本值，最新的样本放在最前面
   * 
   * @param key
   *          String
   * @param value
   *          long
   */
  @SuppressWarnings("unchecked")
  private void addSample(String key, long value)
  {
    Vector vector = (Vector) mSampleLists.get(key);
    if (vector == null)
    {
      // 历史使用情况
      vector = new Vector(mMaxSamplesToStore);
      mSampleLists.put(key, vector);
    }

    // The newest value goes to index 0, and the oldest is dropped once the size reaches the limit,
    // so with 420 a list settles at 419 entries.
    vector.insertElementAt(new Long(value), 0);
    if (vector.size() >= mMaxSamplesToStore)
    {
      vector.removeElementAt(vector.size() - 1);
    }
  }

  private void closeConnection(URLConnection connection, InputStream inputstream)
  {
    if (inputstream != null)
    {
      try
      {
        inputstream.close();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Later calls return the existing instance even when they pass a different servlet address.
   */
  public static GraphGatherer getGatherer(String sampleServlet)
  {
    synchronized (lock)
    {
      if (theGatherer == null)
      {
        theGatherer = new GraphGatherer(sampleServlet);
      }
      return theGatherer;
    }
  }

  long getLastSampleNumber()
  {
    return mLastSampleNumber;
  }

  void makeThreadAlive()
  {
    synchronized (lock)
    {
      if (mThread == null) // 未重新连接
      {
        mThread = new Thread(this);
        mThread.start();
      }
    }
  }

  @SuppressWarnings("unchecked")
  /**
   * 将PRO列表按PRO名称取出
   * @param key String
   * @return Vector
   */
  Vector getSamples(String key)
  {
    // Getting samples also restarts polling when no thread is attached.
    synchronized (lock)
    {
      if (mThread == null)
      {
        mThread = new Thread(this);
        mThread.start();

      }
      Vector samples = (Vector) mSampleLists.get(key);
      if (samples == null)
      {
        samples = new Vector();
        // Registering an unknown name makes the next polling round request it.
        mSampleLists.put(key, samples);
        Debug.say("added sample list for " + key);
      }
      // Each call pushes back the idle timeout in run.
      mLastGetTime = System.currentTimeMillis();

      return samples;
    }
  }

  /**
   * 挨个字符取，取到换行符则停止
   * 
   * @param is
   *          InputStream
   * @return String
   */
  private final String readLine(InputStream is)
  {
    // Reads one byte at a time, turning each byte into the char of the same code, and returns the
    // text before '\n' without it; a '\r' stays and is removed by the caller's trim.
    StringBuffer sb = null;
    int buffer;

    try
    {
      while ((buffer = is.read()) != -1)
      {
        if (sb == null)
        {
          sb = new StringBuffer();
        }
        if ((char) buffer == '\n')
        {
          return sb.toString();
        }
        sb.append((char) buffer);
      }

    }
    catch (IOException e)
    {
    }
    // Null is returned only when the stream ended or failed before any byte was read; a failed
    // read returns what was read so far.
    return (sb != null ? sb.toString() : null);
  }

  public void run()
  {
    Debug.say("GraphGatherer thread initialized...");
    // The idle timeout starts when the thread starts.
    mLastGetTime = System.currentTimeMillis();

    HttpURLConnection connection = null;
    InputStream input = null;
    StringBuffer requestProperty;
    Enumeration keys;
    String name;
    String value;
    OutputStream out;
    URL url;

    do
    {

      // connection is reset to null after every read, so every round opens a new request.
      if (connection == null) // 连接服务器失败则重新连接
      {
        // inputstream 关闭
        closeConnection(connection, input);

        requestProperty = new StringBuffer();
        // PRO名称
        keys = mSampleLists.keys();
        try
        {
          url = new URL(mSampleServlet);
          Debug.say("GraphGatherer opening connection to " + url);
          // 远程连接网站servlet
          connection = (HttpURLConnection) url.openConnection();
          connection.setAllowUserInteraction(false);
          connection.setDoInput(true);
          connection.setDoOutput(true);
          connection.setUseCaches(false);
          connection.setDefaultUseCaches(false);
          connection.setRequestMethod("POST");

          int i = 0;
          out = connection.getOutputStream();//向网站提供参数
          while (keys.hasMoreElements())
          {
            // With names a and b the body is sample0=a&sample1=b, with no trailing '&'.
            name = "sample" + (i++);
            value = keys.nextElement().toString();
            // URLEncoder.encode(String) uses the platform default encoding.
            value = URLEncoder.encode(value);
            if (keys.hasMoreElements())
            {
              out.write((name + "=" + value + "&").getBytes());
            }
            else
            {
              out.write((name + "=" + value).getBytes());
            }
            Debug.say("setting request property '" + name + "' to '" + value
                + "'");
          }
          out.flush();
          out.close();

          connection.connect();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // A failed request skips reading, so the round counter does not advance and the request
          // is retried after the sleep.
          connection = null;
        }

      }

      if (connection != null)
      {
        try
        {
          input = new BufferedInputStream(connection.getInputStream());
          String line;
          int lastEqualLocation;
          String fieldname;
          String fieldvalue;
          while ((line = readLine(input)) != null)
          {
            line = line.trim();
            if (line.length() == 0)
            {
              continue;
            }
            // The last '=' splits the line, so "a=b=5" stores 5 under the name "a=b".
            lastEqualLocation = line.lastIndexOf("=");
            if (lastEqualLocation == -1)
            {
              continue;
            }
            fieldname = line.substring(0, lastEqualLocation);
            if (lastEqualLocation == line.length() - 1)
            {
              // A name with an empty value records a missing sample.
              addSample(fieldname, NODATA);
            }
            else
            {
              fieldvalue = line.substring(lastEqualLocation + 1);
              try
              {
                // Values are parsed as double and truncated, e.g. "12.7" stores 12; unparsable
                // text stores a missing sample.
                addSample(fieldname, new Double(fieldvalue).longValue());
              }
              catch (NumberFormatException e)
              {
                addSample(fieldname, NODATA);
              }
            }
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        finally
        {
          closeConnection(connection, input);
          connection = null;
          input = null;
        }
        // Counted after the finally block, so a round whose read failed part way still advances
        // the counter.
        mLastSampleNumber++;
      }
      // Time since the applet last fetched samples, reported to it as the elapsed time.
      mLastWasteTime = System.currentTimeMillis() - mLastGetTime;
      // make it wait for our information
      try
      {
        Thread.sleep(mPollingFrequency);
      }
      catch (InterruptedException e)
      {
        // An interrupt only cuts the sleep short; the loop condition decides whether to stop.
        Debug.say("GraphGatherer interrupted: " + e.getMessage());
      }
    }
    // Continues only while this thread is still the attached one and a getSamples call came within
    // the timeout.
    while (mThread == Thread.currentThread()
        && mLastGetTime >= (System.currentTimeMillis() - mPollingTimeout));

    synchronized (lock)
    {
      // Detaches only itself, so a replacement thread started meanwhile stays attached.
      if (mThread == Thread.currentThread())
      {
        mThread = null;
      }
    }
    Debug.say("GraphGatherer timing out.");
  }

  void setPollingFrequency(long frequency)
  {
    // Takes effect at the next sleep.
    this.mPollingFrequency = frequency;
  }

  void setMaxSamplesToStore(int max)
  {
    this.mMaxSamplesToStore = max;
  }

  void setPollingTimeout(long timeout)
  {
    this.mPollingTimeout = timeout;
  }

  long getLastWasteTime()
  {
    return mLastWasteTime;
  }
}
