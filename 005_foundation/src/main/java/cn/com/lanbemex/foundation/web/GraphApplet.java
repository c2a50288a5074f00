/*
 * Draws a scrolling line graph of one named sample series, fed by a background GraphGatherer that
 * polls a servlet. init reads the HTML parameters, sizes the drawing area and builds the servlet
 * address from the code base. start runs run on a new thread, which gets the shared gatherer and
 * checks it every 250 ms, redrawing when the gatherer's round counter has advanced. Each redraw
 * turns the newest-first sample list into one y value per pixel column according to the type
 * parameter, draws it with a grid and labels into an offscreen image, and copies that image to the
 * screen. stop clears the gatherer and interrupts the drawing thread.
 */
package cn.com.lanbemex.foundation.web;

import java.applet.Applet;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Vector;

/**
 * 显示数据更新的图形，数据通过GraphGatherer定时取得。
 */
public final class GraphApplet extends Applet implements Runnable
{
  private static final long serialVersionUID = -1153535235702183873L;
  /**
   * 颜色
   */
  public static final int WHITE = 0xffffffff;

  public static final int BLACK = 0xff000000;

  /**
   * 颜色
   */
  public static final int RED = 0xffff0000;

  public static final int BLUE = 0xff0000ff;

  public static final int GREEN = 0xff007700;

  /**
   * 图形类型
   */
  public static final String GRAPHTYPE_PERCENTAGE = "percentage";

  public static final String GRAPHTYPE_INVERSEPERCENTAGE = "inverse-percentage";

  public static final String GRAPHTYPE_DYNAMIC = "dynamic";

  public static final String GRAPHTYPE_RATEINCREASE = "rate-increase";

  /**
   * 在HTML中配置的
   */
  private static final String PARAM_DEBUG = "debug";

  private static final String PARAM_GRAPHTYPE = "graphtype"; // 显示图形的style

  private static final String PARAM_TYPE = "type";

  private static final String PARAM_SAMPLEKEY = "samplekey";

  private static final String PARAM_MAX = "max";

  private static final String PARAM_MIN = "min";

  private static final String PARAM_COLORS = "colors";

  private static final String PARAM_GRIDCOLOR = "gridcolor";

  private static final String PARAM_BACKGROUNDCOLOR = "backgroundcolor";

  private static final String PARAM_GRIDSIZE = "gridsize";

  private static final String PARAM_SERVLET = "servlet";

  private static final String PARAM_POLL = "poll";

  private static final String PARAM_STATS = "stats";

  /**
   * 最顶部
   */
  private static final int TOP_GRID = 1;

  /**
   * Marks a missing sample in both the gatherer's lists and the plot arrays; a column holding it
   * breaks the drawn line.
   */
  private static final int NODATA = -1;

  /**
   * 文字能算作绘图的一部分的像素
   */
  private static final int VALUE_MARGIN = 8;

  /**
   * 从缓存中取数据的最短时间间隔
   */
  private static final long REFRESH_SLEEP = 250;

  // 显示颜色
  private Color COLOR_GRID = new Color(0xff004400);

  private Color COLOR_PLOT = Color.yellow;

  private Color COLOR_PLOT_BAD = Color.red;

  private Color COLOR_GRID_BAD = new Color(0xff770000);

  private Color COLOR_BACKGROUND = Color.black;

  private int[] mPriorPlot = null;

  // 图形样本参数
  private long mMax;

  private long mMin;

  /**
   * Newest sample after any inversion, printed as the value label; it keeps its old value when the
   * list is empty.
   */
  private long mCurrent;

  private long mPollingFrequency;

  /**
   * Round counter of the last drawn data; starting at -1 lets the gatherer's first counter value
   * of 0 already trigger a draw.
   */
  private long mLastSampleNumber = -1;

  private Color mRangeColor = Color.green;

  private Color mValueColor = COLOR_PLOT;

  private int mGridSize = 16;

  private int mWidth;

  private int mHeight;

  private int mGraphableHeight;

  private int mGraphableOffset;

  private int mRightSide;

  private String mType;

  private String mSampleServlet;

  private String mSampleKey;

  private Thread mGraphThread = null;

  private Image mOffscreen = null;

  private GraphGatherer mGatherer = null;

  private int mMaxSamplesToStore = 420;

  /**
   * Reads an integer parameter; an absent value, or one Integer.parseInt rejects such as "2.5",
   * gives the default, although the "set to" message is logged first.
   */
  private long getParameter(String name, long defaultValue)
  {
    String value = getParameter(name);
    if (value != null)
    {
      try
      {
        Debug.say("Parameter '" + name + "' set to " + value);
        return Integer.parseInt(value);
      }
      catch (Exception e)
      {
      }
    }
    Debug.say("Parameter '" + name + "' not set, using default of " + defaultValue);
    return defaultValue;
  }

  private String getParameter(String name, String defaultValue)
  {
    String value = getParameter(name);
    if (value != null)
    {
      Debug.say("Parameter '" + name + "' set to " + value);
      return value;
    }
    Debug.say("Parameter '" + name + "' not set, using default of " + defaultValue);
    return defaultValue;
  }

  /**
   * Plots increases between neighbouring samples; as the list is newest first, previous minus
   * current is newer minus older, e.g. [10, 7, 3] gives [3, 4] and mMax 4.
   */
  private int[] getPlotSetByRate(Vector vector)
  {
    if (vector.size() < 2)
    {
      mMax = 0;
      return new int[0];
    }

    // The list is the gatherer's live history, so it is copied before its slots are overwritten
    // with differences.
    vector = (Vector) vector.clone();

    long maxRate = -1;
    long previous = ((Long) vector.elementAt(0)).longValue();
    for (int i = 0; i < vector.size() - 1; i++)
    {
      long current = ((Long) vector.elementAt(i + 1)).longValue();
      if (current == NODATA || previous == NODATA)
      {
        // A difference touching a missing sample is itself missing.
        vector.setElementAt(new Long(NODATA), i);
      }
      else
      {
        long diff = (previous - current);
        if (diff > maxRate)
        {
          maxRate = diff;
        }
        vector.setElementAt(new Long(diff), i);
      }
      previous = current;
    }
    // The oldest sample has no older neighbour, so its slot is dropped, leaving one entry fewer
    // than the input.
    vector.removeElementAt(vector.size() - 1);
    mMax = maxRate;

    return getPlotSetPercentage(vector);
  }

  /**
   * Sets the scale top to the largest value among elements from index 1 onward, then scales with
   * the percentage routine.
   */
  private int[] getPlotSetDynamic(Vector vector)
  {
    mMax = -1;
    for (int i = 0; i < vector.size() - 1; i++)
    {
      long sample = ((Long) vector.elementAt(i + 1)).longValue();
      if (sample > mMax)
      {
        mMax = sample;
      }
    }
    return getPlotSetPercentage(vector);
  }

  /**
   * Maps sample index i to plot column i, which plot draws at x = mRightSide - i, so the newest
   * sample sits at the right edge; each value becomes a y offset where mMax is row 0 and mMin is
   * the bottom row.
   */
  private int[] getPlotSetPercentage(Vector vector)
  {
    int[] plot = new int[mWidth];
    int sampleIndex = 0;
    Long sampleObj;
    long value;
    for (int column = 0; column < mWidth; column++)
    {
      // A history shorter than the width leaves the remaining, leftmost columns empty.
      if (sampleIndex >= vector.size())
      {
        plot[column] = NODATA;
      }
      else
      {
        sampleObj = (Long) vector.elementAt(sampleIndex);
        value = sampleObj.longValue();
        // Inverse mode measures from the top of the range, e.g. mMax 100 and value 30 plot as 70.
        if (mType.equals(GRAPHTYPE_INVERSEPERCENTAGE) && value != NODATA)
        {
          value = mMax - value;
        }

        if (sampleIndex == 0)
        {
          mCurrent = value;
        }

        if (value == NODATA)
        {
          plot[column] = NODATA;
        }
        else
        {
          // Values are clamped into [mMin, mMax] so the line never leaves the drawing area.
          if (value > mMax)
          {
            value = mMax;
          }
          if (value < mMin)
          {
            value = mMin;
          }
          // An empty or reversed range would divide by zero or flip the axis, so the line is drawn
          // at mid-height instead.
          if (mMax <= mMin)
          {
            plot[column] = mGraphableHeight / 2;
          }
          else
          {
            // E.g. mMin 0, mMax 100, mGraphableHeight 98 and value 25: 25*98/100 truncates to 24,
            // giving row 74.
            plot[column] = mGraphableHeight - ((int) ((value - mMin) * mGraphableHeight / (mMax - mMin)));
          }
        }
      }
      sampleIndex++;
    }
    return plot;
  }

  /**
   * 初始化参数
   */
  public void init()
  {
    // Debug output is on only when the parameter is exactly "true".
    Debug.setEnabled(getParameter(PARAM_DEBUG, "false").equals("true"));
    Debug.say("Initializing graph applet.");
    mWidth = getSize().width;
    mRightSide = mWidth - 1;
    mHeight = getSize().height;
    // One row is kept for the top grid line and one at the bottom; with a height of 100 this gives
    // 98 rows and an offset of 1.
    mGraphableHeight = mHeight - TOP_GRID - 1;
    mGraphableOffset = (mHeight - mGraphableHeight) / 2;
    mPollingFrequency = getParameter(PARAM_POLL, 500);
    mMaxSamplesToStore = new Double(getParameter("store", 420)).intValue();
    mMin = getParameter(PARAM_MIN, 0l);
    mMax = getParameter(PARAM_MAX, 1l);
    mGridSize = (int) getParameter(PARAM_GRIDSIZE, 16);
    mType = getParameter(PARAM_TYPE, GRAPHTYPE_PERCENTAGE);
    // The servlet address is the code base's protocol, host, port (left out when URL reports -1
    // for the protocol default) and path, followed by the servlet parameter.
    URL url = getCodeBase();

    // initialize the gatherer for data sampling
    mSampleServlet = url.getProtocol() + "://" + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()) + url.getPath()
        + getParameter(PARAM_SERVLET);
    Debug.say("Sample servlet located at " + mSampleServlet);
    mSampleKey = getParameter(PARAM_SAMPLEKEY);

    // Needs the sizes computed above, and gives paint an image to draw before the first data
    // arrives.
    initOffscreen();
  }

  private void initOffscreen()
  {
    // initialize the image and the background
    mOffscreen = createImage(mWidth, mHeight);
    Graphics graphics = mOffscreen.getGraphics();
    graphics.setColor(COLOR_BACKGROUND);
    graphics.fillRect(0, 0, mWidth, mHeight);

    // draw the translucent grid
    graphics.setColor(COLOR_GRID);
    // Vertical lines are laid out from the right edge leftwards so they line up with the newest
    // column.
    for (int x = mWidth; x > 0; x -= mGridSize)
    {
      graphics.drawLine(x, 0, x, mHeight);
    }
    for (int y = TOP_GRID; y < mHeight; y += mGridSize)
    {
      graphics.drawLine(0, y, mWidth, y);
    }
    Debug.say("Initialized offscreen");
  }

  public void paint(Graphics graphics)
  {
    graphics.drawImage(mOffscreen, 0, 0, this);
  }

  /**
   * Redraws the whole offscreen image from the current samples; wasteTime is printed as the
   * elapsed-time label.
   */
  private void plot(long wasteTime)
  {
    Graphics graphics = mOffscreen.getGraphics();
    graphics.setColor(COLOR_BACKGROUND);
    graphics.fillRect(0, 0, mWidth, mHeight);

    graphics.setColor(COLOR_GRID);
    int gridOffset = (int) (mLastSampleNumber % mGridSize);
    for (int x = mWidth - gridOffset; x > 0; x -= mGridSize)
    {
      graphics.drawLine(x, 0, x, mHeight);
    }
    for (int y = TOP_GRID; y < mHeight; y += mGridSize)
    {
      graphics.drawLine(0, y, mWidth, y);
    }

    graphics.setColor(mValueColor);
    Vector vector = mGatherer.getSamples(mSampleKey);

    Debug.say("vector:" + vector);
    int previous;
    int current;
    int x;
    int[] plot;
    boolean flag = false;

    previous = NODATA;

    if (mType.equals(GRAPHTYPE_RATEINCREASE))
    {
      plot = getPlotSetByRate(vector);
    }
    else if (mType.equals(GRAPHTYPE_DYNAMIC))
    {
      plot = getPlotSetDynamic(vector);
    }
    else
    {
      plot = getPlotSetPercentage(vector);
    }

    // Each step joins column i-1 at x to column i at x-1; the first step and any step touching a
    // missing value are skipped, leaving gaps.
    for (int i = 0; i < plot.length; i++)
    {
      current = previous;
      previous = plot[i];

      if (current == NODATA || previous == NODATA)
      {
        continue;
      }

      x = mRightSide - i;
      graphics.drawLine(x, current + mGraphableOffset, x - 1, previous + mGraphableOffset);
    }

    FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(graphics.getFont());
    int lineHeight = fontmetrics.getHeight() + 1;
    String maxText = String.valueOf(mMax);
    String minText = String.valueOf(mMin);

    graphics.setColor(mRangeColor);
    graphics.drawString(maxText, 1, lineHeight);
    graphics.drawString(minText, 1, mHeight - 2);

    String currentText = String.valueOf(mCurrent);
    int labelWidth = fontmetrics.stringWidth(currentText) + 1;
    int maxY = -1;
    int minY = Integer.MAX_VALUE;
    // Scans the newest labelWidth columns, the strip under the value label, for their highest
    // (smallest y) and lowest points.
    for (x = 0; x < labelWidth; x++)
    {
      if (x >= plot.length || plot[x] == NODATA)
      {
        continue;
      }
      if (plot[x] > maxY)
      {
        maxY = plot[x];
      }
      if (plot[x] < minY)
      {
        minY = plot[x];
      }
    }

    // The label goes above the highest point; if that would clip the top it goes below the lowest
    // point, and if that passes the bottom it falls back to the first text line.
    int labelY = minY - VALUE_MARGIN;

    if (labelY < lineHeight)
    {
      labelY = maxY + lineHeight + VALUE_MARGIN;
      if (labelY > mHeight)
      {
        labelY = lineHeight;
      }
    }

    graphics.setColor(mValueColor);
    graphics.drawString(currentText, mWidth - labelWidth, labelY);
    String temp = "耗时:" + wasteTime + "毫秒";
    // The elapsed-time text is placed just left of the value label, 10 pixels apart.
    graphics.drawString(temp, mWidth - labelWidth - fontmetrics.stringWidth(temp) - 10, labelY);
    graphics.drawString("周期:" + mPollingFrequency + "毫秒", fontmetrics.stringWidth("周期"), mHeight - 2);

    // Copies the image to the screen at once instead of waiting for a repaint.
    paint(getGraphics());
  }

  /**
   * Gets the gatherer on this thread, so init has to have built mSampleServlet first.
   */
  public void run()
  {
    mGatherer = GraphGatherer.getGatherer(mSampleServlet);
    Debug.say("mGatherer.makeThreadAlive()");
    mGatherer.makeThreadAlive();
    mGatherer.setMaxSamplesToStore(mMaxSamplesToStore);

    while (true)
    {
      // The polling parameter is re-read and passed to the gatherer on every pass.
      mPollingFrequency = getParameter(PARAM_POLL, 500);
      mGatherer.setPollingFrequency(mPollingFrequency);
      long lastSample = mGatherer.getLastSampleNumber();
      Debug.say("LastSampleNumber:" + lastSample);
      // Redraws only when the gatherer has finished a new round since the last drawing.
      if (lastSample > mLastSampleNumber)
      {
        mLastSampleNumber = lastSample;
        long wasteTime = mGatherer.getLastWasteTime();
        plot(wasteTime);
      }
      try
      {
        Thread.sleep(REFRESH_SLEEP);
      }
      catch (InterruptedException e)
      {
        // An interrupt from stop ends the loop and the thread.
        return;
      }
    }
  }

  public void start()
  {
    Debug.say("Graphing started.");
    // A new thread is created on every start.
    mGraphThread = new Thread(this);
    mGraphThread.start();
  }

  public void stop()
  {
    // Clearing detaches the gatherer's polling thread before this thread is interrupted.
    mGatherer.clearSamples();
    Debug.say("Graphing stopped.");
    if (mGraphThread != null)
    {
      mGraphThread.interrupt();
    }
  }

}
