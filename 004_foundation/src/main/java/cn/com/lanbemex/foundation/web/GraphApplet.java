/*
 * Polls a sample gatherer for one keyed series of numbers and draws it as a scrolling line graph
 * on an offscreen image with a grid. init reads the applet parameters, derives the sizes and the
 * servlet URL from the code base, and paints an empty grid. start launches a worker thread whose
 * run loop gets the gatherer, checks for a newer sample number every 250 ms and calls drawGraph.
 * drawGraph picks a y-mapping by graph type; every path ends in scaledYs. It then draws the line
 * and labels, and stop clears the samples and interrupts the thread.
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

public final class GraphApplet extends Applet implements Runnable
{
	private static final long serialVersionUID = -1153535235702183873L;
	/**
	 * 白颜色值.
	 */
	public static final int WHITE = 0xffffffff;
	/**
	 * 黑颜色值.
	 */
	public static final int BLACK = 0xff000000;
	/**
	 * 红颜色值.
	 */
	public static final int RED = 0xffff0000;
	/**
	 * 蓝颜色值.
	 */
	public static final int BLUE = 0xff0000ff;
	/**
	 * 绿颜色值.
	 */
	public static final int GREEN = 0xff007700;
	/**
	 * 比例.
	 */
	public static final String GRAPHTYPE_PERCENTAGE = "percentage";
	/**.
	 * 反比例.
	 */
	public static final String GRAPHTYPE_INVERSEPERCENTAGE = "inverse-percentage";
	/**.
	 * 动态.
	 */
	public static final String GRAPHTYPE_DYNAMIC = "dynamic";
	/**.
	 * 伸缩率.
	 */
	public static final String GRAPHTYPE_RATEINCREASE = "rate-increase";
	/**.
	 * 调试参数名.
	 */
	private static final String PARAM_DEBUG = "debug";
	/**.
	 * 图形类型参数名.
	 */
	private static final String PARAM_GRAPHTYPE = "graphtype";
	/**.
	 * 类型参数名.
	 */
	private static final String PARAM_TYPE = "type";
	/**.
	 * 抽样键参数名.
	 */
	private static final String PARAM_SAMPLEKEY = "samplekey";
	/**.
	 * 最大值参数名.
	 */
	private static final String PARAM_MAX = "max";
	/**.
	 * 最小值参数名.
	 */
	private static final String PARAM_MIN = "min";
	/**.
	 * 颜色参数名.
	 */
	private static final String PARAM_COLORS = "colors";
	/**.
	 * 网格颜色参数名.
	 */
	private static final String PARAM_GRIDCOLOR = "gridcolor";
	/**.
	 * 背景颜色参数名.
	 */
	private static final String PARAM_BACKGROUNDCOLOR = "backgroundcolor";
	/**.
	 * 网格大小参数名.
	 */
	private static final String PARAM_GRIDSIZE = "gridsize";
	/**.
	 * 伺服参数名.
	 */
	private static final String PARAM_SERVLET = "servlet";
	/**
	 * 轮询参数名.
	 */
	private static final String PARAM_POLL = "poll";
	/**.
	 * 统计参数名.
	 */
	private static final String PARAM_STATS = "stats";
	/**.
	 * 整数.
	 */
	private static final int ONE = 1;
	/**
	 * 无值.
	 */
	private static final int NO_VALUE = -1;
	/**.
	 * 文本边缘.
	 */
	private static final int TEXT_MARGIN = 8;
	/**
	 * 毫秒睡眠.
	 */
	private static final long SLEEP_MS = 250L;
	/**
	 * 网格颜色.
	 */
	private Color gridColor = new Color(0xff004400);
	/**
	 * 默认的颜色.
	 */
	private Color defaultLineColor = Color.yellow;
	/**
	 * 红颜色.
	 */
	private Color redColor = Color.red;
	/**.
	 * 暗红颜色.
	 */
	private Color secondaryColor = new Color(0xff770000);
	/**.
	 * 背景颜色.
	 */
	private Color backgroundColor = Color.black;
	/**
	 * 点坐标.
	 */
	private int[] points = null;
	/**
	 * 样品最大值.
	 */
	private long maxValue;
	/**
	 * 样品最小值.
	 */
	private long minValue;
	/**
	 * 首值.
	 */
	private long firstValue;
	/**
	 * 轮询间隔时间.
	 */
	private long pollInterval;
	/**
	 * 上次抽样号码.
	 */
	private long lastSampleNumber = NO_VALUE;
	/**
	 * 文本颜色.
	 */
	private Color textColor = Color.green;
	/**
	 * 线条颜色.
	 */
	private Color lineColor = defaultLineColor;
	/**
	 * 网格大小.
	 */
	private int gridSize = 16;
	/**
	 * 宽.
	 */
	private int width;
	/**
	 * 高.
	 */
	private int height;
	/**
	 * 图形高度.
	 */
	private int graphHeight;
	/**.
	 * y距离.
	 */
	private int yOffset;
	/**.
	 * 最右侧横坐标.
	 */
	private int lastX;
	/**.
	 * 图形类型.
	 */
	private String graphType;
	/**
	 * Servlet URL.
	 */
	private String servletUrl;
	/**
	 * 抽样键.
	 */
	private String sampleKey;
	/**
	 * 线程对象.
	 */
	private Thread thread = null;
	/**
	 * 图片对象.
	 */
	private Image image = null;
	/**.
	 * 样品收集器.
	 */
	private SampleGatherer gatherer = null;
	/**
	 * 存储大小.
	 */
	private int storeSize = 420;
	
	/**.
	 * 初始化离屏数据.
	 */
	private void initOffscreen()
	{
		// The image is sized from width and height, so this must run after init has set them.
		image = createImage(width, height);
		
		Graphics g = image.getGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		
		g.setColor(gridColor);
		
		// Vertical lines are placed from the right edge leftward, where the newest samples sit.
		// Horizontal lines start at row 1.
		for (int i = width; i > 0; i -= gridSize)
		{
			g.drawLine(i, 0, i, height);
		}
		for (int j = 1; j < height; j += gridSize)
		{
			g.drawLine(0, j, width, j);
		}
		DebugLog.log("Initialized offscreen");
	}
	
	/**
	 * 绘制图形.
	 * @param pElapsedTime	流逝的时间
	 */
	private void drawGraph(long pElapsedTime)
	{
		// The whole image is repainted on every call rather than shifted, so stale pixels never
		// remain.
		Graphics g = image.getGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(gridColor);
		
		int j = 0;
		// Offsetting by lastSampleNumber mod gridSize scrolls the grid one pixel left per sample
		// number. For example, width 420, gridSize 16 and sample 35 leave 35%16=3, so lines fall
		// at x 417, 401 and so on.
		int count = width - (int)(lastSampleNumber % gridSize);
		for (int i2 = count; i2 > 0; i2 -= gridSize)
		{
			g.drawLine(i2, 0, i2, height);
		}
		for (int k = 1; k < height; k += gridSize)
		{
			g.drawLine(0, k, width, k);
		}
		g.setColor(lineColor);
		
		Vector vector = gatherer.getSamples(sampleKey);
		DebugLog.log(new StringBuffer("vector:").append(vector).toString());
		int ai[];
		// Rate-increase and dynamic recompute maxValue before scaling. Every other type,
		// percentage and inverse included, scales against the configured max.
		if (graphType.equals(GRAPHTYPE_RATEINCREASE))
		{
			ai = rateIncreaseYs(vector);
		}
		else if (graphType.equals(GRAPHTYPE_DYNAMIC))
		{
			ai = dynamicYs(vector);
		}
		else
		{
			ai = scaledYs(vector);
		}
		
		// l carries the previous column's y, and -1 marks a gap, so no segment is drawn next to a
		// missing sample.
		int l = -1;
		for (int i4 = 0; i4 < ai.length; i4++)
		{
			int j5 = l;
			l = ai[i4];
			
			if (j5 != -1 && l != -1)
			{
				// Sample index i4 lands at column lastX - i4, so index 0 is the right edge. Each
				// segment joins the previous sample's y to the current one, one pixel further
				// left.
				int k5 = lastX - i4;
				g.drawLine(k5, j5 + yOffset, k5 - 1, l + yOffset);
			}
		}
		
		FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
		// l1 is the baseline for the max label, one pixel below a full text line.
		int l1 = fontmetrics.getHeight() + 1;
		String s1 = String.valueOf(maxValue);
		String s2 = String.valueOf(minValue);
		g.setColor(textColor);
		g.drawString(s1, 1, l1);
		g.drawString(s2, 1, height - 2);
		
		String s3 = String.valueOf(firstValue);
		// The first-value label spans iii columns at the right edge. The loop finds the lowest and
		// highest y among those columns so the label can avoid the line there.
		int iii = fontmetrics.stringWidth(s3) + 1;
		int jj = -1;
		int kk = 0x7fffffff;
		for (int ll = 0; ll < iii; ll++)
		{
			if (ll < ai.length)
			{
				if (ai[ll] == -1)
				{
					continue;
				}
				if (ai[ll] > jj)
				{
					jj = ai[ll];
				}
				if (ai[ll] < kk)
				{
					kk = ai[ll];
				}
			}
		}
		
		// Try 8 px above the topmost point. If that would overlap the max label row, go 8 px below
		// the lowest point, and if that passes the bottom, fall back to the top row. For example,
		// kk 10 and l1 15 give -2, then jj + 23.
		int i6 = kk - 8;
		if (i6 < l1)
		{
			i6 = (jj + l1) + 8;
			if (i6 > height)
			{
				i6 = l1;
			}
		}
		g.setColor(lineColor);
		g.drawString(s3, width - iii, i6);
		
		String s4 = "" + pElapsedTime + "毫秒";
		s4 = "耗时:" + s4;
		int j2 = fontmetrics.stringWidth(s4);
		// The elapsed-time text shares the first value's baseline and sits 10 px to its left.
		g.drawString(s4, width - iii - j2 - 10, i6);
		
		String s5 = "" + pollInterval + "毫秒";
		s5 = "周期:" + s5;
		// The poll label is indented by the width of its two-character prefix.
		g.drawString(s5, fontmetrics.stringWidth("周期"), height - 2);
		
		// This pushes the new frame to the screen immediately from the worker thread instead of
		// waiting for a repaint.
		paint(getGraphics());
	}
	
	/**
	 * 长值参数.
	 * @param pKey   键
	 * @param pDefault    默认
	 * @return  返回值
	 */
	private long getLongParameter(String pKey, long pDefault)
	{
		String s = getParameter(pKey);
		if (s != null)
		{
			try
			{
				// The value is logged as set before parsing. Non-numeric text or anything outside
				// int range is caught silently and the default is returned.
				DebugLog.log(new StringBuffer("Parameter '").append(pKey).append("' set to ").append(s).toString());
				int i = Integer.parseInt(s);
				return i;
			}
			catch (Exception e)
			{
			}
		}
		DebugLog.log(new StringBuffer("Parameter '").append(pKey).append("' not set, using default of ").append(
				pDefault).toString());
		return pDefault;
	}
	
	/**
	 * 字符串值参数.
	 * @param pKey 键
	 * @param s 默认值
	 * @return  参数值
	 */
	private String getStringParameter(String pKey, String s)
	{
		// Only an absent parameter returns the default; any other value is returned unchanged.
		String s1 = getParameter(pKey);
		if (s1 != null)
		{
			DebugLog.log(new StringBuffer("Parameter '").append(pKey).append("' set to ").append(s1).toString());
			return s1;
		}
		DebugLog.log(new StringBuffer("Parameter '").append(pKey).append("' not set, using default of ").append(s)
				.toString());
		return s;
	}
	
	/**
	 * 伸缩率输出值.
	 * @param pSamples 采样
	 * @return   值
	 */
	private int[] rateIncreaseYs(Vector pSamples)
	{
		// Fewer than two samples give no differences. maxValue becomes 0 and an empty array means
		// drawGraph draws no line.
		if (pSamples.size() < 2)
		{
			maxValue = 0L;
			return new int[0];
		}
		
		// Vector.clone is a shallow copy, so setElementAt below replaces entries in the copy only,
		// not in the gatherer's vector.
		Vector rateIncreaseSamples = (Vector)pSamples.clone();
		long maxRate = -1L;
		long lastLong = ((Long)rateIncreaseSamples.elementAt(0)).longValue();
		
		for (int i = 0; i < rateIncreaseSamples.size() - 1; i++)
		{
			long currLong = ((Long)rateIncreaseSamples.elementAt(i + 1)).longValue();
			if (currLong != -1L && lastLong != -1L)
			{
				// Each entry becomes element i minus element i+1. For example, samples 100, 70, 40
				// give 30, 30. If either neighbour is -1, the entry stays a -1 gap.
				long rate = lastLong - currLong;
				if (rate > maxRate)
				{
					maxRate = rate;
				}
				rateIncreaseSamples.setElementAt(new Long(rate), i);
			}
			else
			{
				rateIncreaseSamples.setElementAt(new Long(-1L), i);
			}
			lastLong = currLong;
		}
		
		// The last entry has no successor, so it is dropped and the result is one shorter than the
		// input.
		rateIncreaseSamples.removeElementAt(rateIncreaseSamples.size() - 1);
		// maxRate stays -1 when no pair was valid. minValue keeps its configured value.
		maxValue = maxRate;
		return scaledYs(rateIncreaseSamples);
	}
	
	/**
	 * 动态值.
	 * @param pSamples 采样
	 * @return 动态值
	 */
	private int[] dynamicYs(Vector pSamples)
	{
		// The maximum skips element 0 and covers indices 1 to size-1. An empty or one-element
		// vector leaves maxValue at -1.
		maxValue = -1L;
		for (int i = 0; i < pSamples.size() - 1; i++)
		{
			long currLong = ((Long)pSamples.elementAt(i + 1)).longValue();
			
			if (currLong > maxValue)
			{
				maxValue = currLong;
			}
		}
		return scaledYs(pSamples);
	}
	
	/**
	 * 按比例换算的纵坐标.
	 * @param pSamples 采样
	 * @return 数值
	 */
	private int[] scaledYs(Vector pSamples)
	{
		// One y per pixel column. Samples beyond the width are ignored, and columns past the last
		// sample get -1.
		int[] ai = new int[width];
		
		int i = 0;
		for (int j = 0; j < width; j++)
		{
			
			if (i >= pSamples.size())
			{
				ai[j] = -1;
			}
			else
			{
				long l = ((Long)pSamples.elementAt(i)).longValue();
				// Inversion is measured against maxValue and happens before clamping.
				if (graphType.equals(GRAPHTYPE_INVERSEPERCENTAGE) && l != -1L)
				{
					l = maxValue - l;
				}
				// firstValue holds index 0 after any inversion, which is the value drawGraph
				// labels.
				if (i == 0)
				{
					firstValue = l;
				}
				// -1 marks a missing sample and becomes a gap; it is not flipped.
				if (l == -1L)
				{
					ai[j] = -1;
				}
				else
				{
					if (l > maxValue)
					{
						l = maxValue;
					}
					if (l < minValue)
					{
						l = minValue;
					}
					// An empty or reversed range draws a flat midline, which also avoids dividing
					// by zero.
					if (maxValue <= minValue)
					{
						ai[j] = graphHeight / 2;
					}
					else
					{
						// Maps minValue to the bottom and maxValue to the top, measuring down from
						// graphHeight. With graphHeight 98, min 0, max 100 and l 50, the result is
						// 98 - 4900/100 = 49. The value of l is offset by minValue first, so a
						// nonzero min maps to the bottom.
						int k = graphHeight - (int)(((l - minValue) * (long)graphHeight) / (maxValue - minValue));
						ai[j] = k;
					}
				}
			}
			i++;
		}
		return ai;
	}
	
	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init()
	{
		String s = getStringParameter(PARAM_DEBUG, "false");
		// Debug logging turns on only for the exact string true.
		DebugLog.setEnabled(s.equals("true"));
		DebugLog.log("Initializing graph applet.");
		width = getSize().width;
		lastX = width - 1;
		height = getSize().height;
		// Leaves a one-pixel margin top and bottom; for example, height 100 gives graphHeight 98
		// and yOffset 1.
		graphHeight = height - 2;
		yOffset = (height - graphHeight) / 2;
		pollInterval = getLongParameter(PARAM_POLL, 500L);
		// The store parameter, default 420, goes through Double to narrow the long to an int.
		storeSize = new Double(getLongParameter("store", 420L)).intValue();
		minValue = getLongParameter(PARAM_MIN, 0L);
		// The range defaults to 0 through 1 when min and max are absent.
		maxValue = getLongParameter(PARAM_MAX, 1L);
		gridSize = (int)getLongParameter(PARAM_GRIDSIZE, 16L);
		graphType = getStringParameter(PARAM_TYPE, "percentage");
		URL cb = getCodeBase();
		// Joins the code base protocol, host, port (omitted when it is -1) and path, then appends
		// the servlet parameter.
		servletUrl = new StringBuffer(String.valueOf(cb.getProtocol())).append("://").append(cb.getHost()).append(cb.getPort() == -1 ? "" : ":" + cb.getPort()).append(cb.getPath()).append(getParameter(PARAM_SERVLET)).toString();
		
		DebugLog.log(new StringBuffer("Sample servlet located at ").append(servletUrl).toString());
		sampleKey = getParameter(PARAM_SAMPLEKEY);
		// Called last because it reads width, height, gridSize and the colors set above.
		initOffscreen();
	}
    
    @Override
    public void paint(Graphics g)
    {
        // Only copies the offscreen image; drawing happens in initOffscreen and drawGraph.
        g.drawImage(image, 0, 0, this);
    }
    
    /**
     * 重写方法，运行绘图方法
     */
    public void run()
    {
        // The gatherer is obtained on the worker thread, so it does not exist until run reaches
        // this line.
        gatherer = SampleGatherer.getGatherer(servletUrl);
        DebugLog.log("mGatherer.makeThreadAlive()");
        gatherer.makeThreadAlive();
        gatherer.setStoreSize(storeSize);
        
        do
        {
            // The poll parameter is re-read on every pass and passed to the gatherer. The 250 ms
            // check rate does not depend on it.
            pollInterval = getLongParameter(PARAM_POLL, 500L);
            gatherer.setPollInterval(pollInterval);
            
            long l = gatherer.getLastSampleNumber();
            DebugLog.log(new StringBuffer("LastSampleNumber:").append(l).toString());
            // Redraws only when the sample number has grown. lastSampleNumber starts at -1, so the
            // first available sample triggers a draw.
            if (l > lastSampleNumber)
            {
                lastSampleNumber = l;
                long l1 = gatherer.getElapsedTime();
                drawGraph(l1);
            }
            try
            {
                Thread.sleep(250L);
            }
            catch (InterruptedException interruptedexception)
            {
                // An interrupt, sent by stop, ends the loop and so the thread.
                break;
            }
        } while (true);
    }
    
    /* (non-Javadoc)
     * @see java.applet.Applet#start()
     */
    @Override
    public void start()
    {
        DebugLog.log("Graphing started.");
        // Each start creates a fresh thread, because a finished thread cannot be restarted.
        thread =new Thread(this);
        thread.start();
    }

    /* (non-Javadoc)
     * @see java.applet.Applet#stop()
     */
    @Override
    public void stop()
    {
        // Samples are cleared before the worker thread is interrupted.
        gatherer.clearSamples();
        DebugLog.log("Graphing stopped.");
        if (thread != null)
        {
        	thread.interrupt();
        }
    }
}
