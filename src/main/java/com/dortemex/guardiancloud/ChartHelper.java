/*
 * Builds and refreshes an achartengine time chart of one to three health measurement series for
 * one device. The constructors create one series for each non-null title, seed each series with a
 * single placeholder point and style the shared renderer. createChartView then wraps the series in
 * a GraphicalView, which must exist before any refresh runs. Lifting a finger or calling
 * updateGraphicalView posts a query to mHandler, which starts a WorkThread. That thread reads the
 * renderer's current X range, queries HealthControl according to dataUri and replaces the shared
 * x/y arrays. The handler then rebuilds the series from those arrays, and a flag plus a one-slot
 * pending list defer any range requested mid-query until the current query ends.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dortemex.guardiancloud.bean.DataBg;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.model.AverHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * Typical order of use: construct, optionally setState, call createChartView and add the returned
 * view to a layout, then trigger queries by touch or by updateGraphicalView. createChartView reads
 * mState only once, when it chooses the initial label format, so setState should come before it.
 */
public class ChartHelper {
	private static final String TAG = "ChartHelper";

	/**
	 * Used to create the GraphicalView and to convert sp sizes to pixels for margins and text.
	 */
	Context mContext;
    
    // 标志量
	public enum State {
		DAY, 
		WEEK, 
		MONTH, 
		YEAR
	}

    /**
     * Read by createChartView and its listeners to pick label formats, and by the worker's update
     * methods to choose between plotting raw rows (DAY) and grouping them per day (MONTH) or per
     * month (WEEK and YEAR).
     */
    private State mState = State.DAY;
    public State getState() {
		return mState;
	}

	/**
	 * Recomputes the query padding together with the state, so both always agree; the renderer's
	 * label format is not touched here.
	 */
	public void setState(State mState) {
		this.mState = mState;
		// DAY gives Param 1 and PRE_NEXT_LONG 86,400,000 ms (one day); MONTH gives 3, that is
		// 259,200,000 ms; WEEK and YEAR both give 5, that is 432,000,000 ms.
		Param = mState == State.DAY ? 1 : mState == State.MONTH ? 3 : 5;
		PRE_NEXT_LONG = Param * 86400000L;
	}

    // 设置图表X坐标参数量
	private int Param = mState == State.DAY ? 1 : mState == State.MONTH ? 3 : 5;
    /**
     * The initializers run while mState is still DAY, so until setState is called the padding is
     * one day, 86,400,000 ms, on each side of the visible range.
     */
    private long PRE_NEXT_LONG = Param * 86400000L; // 默认Day前后n天画图
    
    // 查询常量
    private static final int DATASET_QUERY = 2; // 更改Renderer的X轴Min和Max并且查询
    /**
     * The three codes form a cycle on mHandler: QUERY starts a worker, or records the range if one
     * is already running; the worker posts READY once the arrays are filled; READY rebuilds the
     * chart and posts UPDATE; UPDATE ends the query and starts any pending range.
     */
    private static final int DATASET_READY = 1; // 查询的结果供mGraphicalView.repaint()使用
    private static final int DATASET_UPDATE = 3; // 查询更新参数量

    // 图表参数对象
    private XYMultipleSeriesDataset chartDataset;
    /**
     * Its X axis min and max, in epoch milliseconds, are the source of every query range, whether
     * the query is triggered by touch, by updateGraphicalView or by the worker itself.
     */
    private XYMultipleSeriesRenderer chartRenderer;
	/**
	 * The first series and its renderer always exist; updateChartView only draws when timeSeries
	 * and both primary arrays are non-null.
	 */
	TimeSeries timeSeries;
	XYSeriesRenderer xYSeriesRenderer;
	
    /**
     * Created only when title2 is non-null, so a null here means the chart has no second line and
     * every block that handles series 2 skips it.
     */
    TimeSeries timeSeries2 = null;
	XYSeriesRenderer xYSeriesRenderer2 = null;
	
    /**
     * Created only when title3 is non-null; the three-title constructor is the only one that sets
     * it.
     */
    TimeSeries timeSeries3 = null;
	XYSeriesRenderer xYSeriesRenderer3 = null;
    
    /**
     * Null until createChartView runs; updateChartView and getChartViewBitmap dereference it, so
     * no query may complete before the view has been created.
     */
    GraphicalView mGraphicalView;
   
    // 上下限数据
    private double lowerValue = 0.0;
	private double upperValue = 0.0;

    // 图表设置数据
    String title = null;
    /**
     * Titles become series names; their non-null pattern decides how many series init creates, and
     * which ones.
     */
    String title2 = null;
    String title3 = null;

    // 初始化数据
    double[] yValues;
    /**
     * Each y array has the same length as its x array, because every writer allocates both
     * together; the worker overwrites these references and updateChartView copies them into the
     * series on the handler's thread.
     */
    Date[] xValues;
    double[] y2Values;
    Date[] x2Values;
    double[] y3Values;
    Date[] x3Values;

    /**
     * Compared against the HealthSettings content URIs in getDataSetValues to choose which query
     * and which parsing runs; a URI that matches none leaves the arrays as they are.
     */
    Uri dataUri;
    /**
     * Passed as the first argument to every HealthControl query.
     */
    int did = 0;

    /**
     * Notified only when a touch ends, with the range that was requested, not when the data for
     * that range arrives.
     */
    private onLongChangeListener mLongChangeListener; 
    // 监听接口
    public interface onLongChangeListener {
    	/**
    	 * Both values are epoch milliseconds, truncated from the renderer's double axis bounds.
    	 */
    	public void onLongChange(long xMinLong, long xMaxLong);
    }

    // 构造函数
	public ChartHelper(Context context, int deviceId, String chartTitle, Uri uri) {
        this.mContext = context;
        this.did = deviceId;
        this.title = chartTitle;
		this.dataUri = uri;
        init();
    }
    /**
     * Two-series chart; the second title drives the second series, which is the one the blood
     * pressure query fills with sbp.
     */
    public ChartHelper(Context context, int deviceId, String chartTitleLeft, String chartTitleRight, Uri uri) {
        this.mContext = context;
        this.did = deviceId;
        this.title = chartTitleLeft;
        this.title2 = chartTitleRight;
		this.dataUri = uri;
        init();
    }
    
    /**
     * Three-series chart; the blood glucose query is the only one that fills all three series.
     */
    public ChartHelper(Context context, int deviceId, String chartTitleLeft, String chartTitleLeft2, String chartTitleRight, Uri uri) {
        this.mContext = context;
        this.did = deviceId;
        this.title = chartTitleLeft;
        this.title2 = chartTitleLeft2;
        this.title3 = chartTitleRight;
		this.dataUri = uri;
        init();
    }
    
    /**
     * The order matters: series and renderers must exist before the seed data is added, and the
     * dataset must be filled before the renderers are styled and paired with it.
     */
    private void init() {
        // 图表数据
        chartDataset = new XYMultipleSeriesDataset();
        timeSeries = new TimeSeries(title);
        // 图表视图
        chartRenderer = new XYMultipleSeriesRenderer();
        xYSeriesRenderer = new XYSeriesRenderer();
        if (title2 != null){
	        timeSeries2 = new TimeSeries(title2);
	        xYSeriesRenderer2 = new XYSeriesRenderer();
        }
        if (title3 != null){
	        timeSeries3 = new TimeSeries(title3);
	        xYSeriesRenderer3 = new XYSeriesRenderer();
        }
        // 初始化设置
        initDefaultChartViewData(new Date());
        // Relies on the one-point arrays just made by initDefaultChartViewData; each array pair is
        // non-null exactly when its series exists.
        initDefaultChartDataset();
        // Renderers are added in the same order as the series were added to the dataset, because
        // achartengine pairs series i with renderer i.
        initDefaultChartView();
    }
    
    // 初始化数据
    public void initDefaultChartViewData(Date date) {
	    // Seeds each existing series with a single point at the given date, so the dataset is
	    // never empty before the first query returns. The same one-point shape is reused whenever
	    // a query yields no cursor or no rows.
	    yValues = new double[1];
	    xValues = new Date[1];
	    // Double.MAX_VALUE is the y value for every such placeholder point, here and in all the
	    // update methods.
	    yValues[0] = Double.MAX_VALUE;
	    xValues[0] = date;
	    
	    if (timeSeries2 != null) {
		    y2Values = new double[1];
		    x2Values = new Date[1];
		    y2Values[0] = Double.MAX_VALUE;
		    x2Values[0] = date;
	    }
	    
	    if (timeSeries3 != null) {
		    y3Values = new double[1];
		    x3Values = new Date[1];
		    y3Values[0] = Double.MAX_VALUE;
		    x3Values[0] = date;
	    }
    }
    // 初始化数据集
    public void initDefaultChartDataset() {
    	// Adds points on top of whatever the series already holds; init calls this on freshly
    	// made, empty series.
    	for (int i = 0; i < xValues.length; i++) {
        	timeSeries.add(xValues[i], yValues[i]);
        }
        // Series go into the dataset in the order 1, 2, 3, skipping any series that does not
        // exist, which is the same order the renderers use.
        chartDataset.addSeries(timeSeries);
        
        if (timeSeries2 != null){
	        for (int i = 0; i < x2Values.length; i++) {
	        	timeSeries2.add(x2Values[i], y2Values[i]);
	        }
	        chartDataset.addSeries(timeSeries2);
        }
        
        if (timeSeries3 != null){
        	 for (int i = 0; i < x3Values.length; i++) {
        		 timeSeries3.add(x3Values[i], y3Values[i]);
 	        }
	        chartDataset.addSeries(timeSeries3);
        }
    }
    
    // 创建图表
    public GraphicalView createChartView(float smoothness) {
    	String xLabelDateFormat;
        // DAY shows "HH:mm", MONTH shows "dd", and WEEK and YEAR show "MM"; the if/else below
        // arrives at the same value.
        xLabelDateFormat = (mState == State.DAY) ? "HH:mm" : (mState == State.MONTH) ? "dd" : "MM";
        if (mState == State.DAY){
        }else{
        	xLabelDateFormat =  (mState == State.MONTH) ? "dd" : "MM";
        }
        // The returned view is stored so that the refresh, the touch handler and
        // getChartViewBitmap all share it.
        mGraphicalView = ChartFactory.getTimeChartView(mContext, chartDataset, chartRenderer, xLabelDateFormat);
        // 增加滑动监听函数
        mGraphicalView.addPanListener(new PanListener() {
			
			@Override
			public void panApplied() {
			}
		});
        // 增加滑动监听函数
        mGraphicalView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is handled, so one query is posted per gesture instead of one per
				// move event.
				int ACTION = event.getAction();
				if(ACTION == MotionEvent.ACTION_UP) {
					// 滑动结束查询当前界面上需要显示的数据
					long xMinLong = Double.valueOf(chartRenderer.getXAxisMin()).longValue();
					long xMaxLong = Double.valueOf(chartRenderer.getXAxisMax()).longValue();
			        // The range goes to the handler in a Bundle; if a worker is busy, the handler
			        // keeps only this latest range.
			        Message msg = mHandler.obtainMessage(DATASET_QUERY); 
			        Bundle bundle = new Bundle(); 
			        bundle.putLong("xMinLong", xMinLong);
			        bundle.putLong("xMaxLong", xMaxLong);
			        msg.setData(bundle);
			        mHandler.sendMessage(msg); 
			        // 非Day状态下跨度小于4天时显示dd-HH
			        if (mState != State.DAY){
				        // Outside DAY, a span under 345,600,000 ms (four days) switches to
				        // "dd-HH". A wider span restores "dd" for MONTH or "MM" for YEAR, while
				        // WEEK keeps whatever format it had.
				        if ((xMaxLong - xMinLong) < 345600000L){
				        	chartRenderer.setXLabelDateFormat("dd-HH");
				        } else {
				        	if (mState == State.MONTH){
					        	chartRenderer.setXLabelDateFormat("dd");
				        	} else if (mState == State.YEAR){
					        	chartRenderer.setXLabelDateFormat("MM");
				        	}
				        }
			        }else{
			        	long dateDiff = xMaxLong - xMinLong;
			        	// In DAY the span picks the format: 2 to 4 days gives "dd日HH时", 4 to 30
			        	// days gives "dd日", 30 to 60 days gives "MM月dd日", and over 60 days gives
			        	// "MM月". For example, a three-day span of 259,200,000 ms falls in the
			        	// first band. Any other span, including one of 2 days or less or one
			        	// exactly on a band edge, gives "HH:mm".
			        	if (dateDiff > 172800000L && dateDiff < 345600000L){
				        	chartRenderer.setXLabelDateFormat("dd日HH时");
			        	}else if (dateDiff > 345600000L && dateDiff < 2592000000L){
				        	chartRenderer.setXLabelDateFormat("dd日");
			        	}else if (dateDiff > 2592000000L && dateDiff < 5184000000L){
				        	chartRenderer.setXLabelDateFormat("MM月dd日");
			        	}else if (dateDiff > 5184000000L){
				        	chartRenderer.setXLabelDateFormat("MM月");
			        	}else{
			        		chartRenderer.setXLabelDateFormat("HH:mm");
			        	}
			        }
			        
			        // 调用改变接口
			        if (mLongChangeListener != null)
		        		mLongChangeListener.onLongChange(xMinLong, xMaxLong);
				}
				// Returning false leaves the event unconsumed, so the chart view still handles it
				// for panning and zooming.
				return false;
			}
		});
        
      //缩放监听   
        mGraphicalView.addZoomListener(new ZoomListener() {

			@Override
			public void zoomReset() {
				// Restores the format for the state: "dd" for MONTH, "MM" for YEAR, and "HH:mm"
				// for both DAY and WEEK.
				if (mState == State.MONTH){
		        	chartRenderer.setXLabelDateFormat("dd");
				} else if (mState == State.YEAR){
		        	chartRenderer.setXLabelDateFormat("MM");
				}else {
					chartRenderer.setXLabelDateFormat("HH:mm");
						
				}
			}

			@Override
			public void zoomApplied(ZoomEvent event) {
				if (!event.isZoomIn()) {
		        }
			}
        	
		}, true, true);
        
    	return mGraphicalView;
    }
    
    
    
    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns
     * notification off.
     */
    public void setOnLongChangeListener(onLongChangeListener listener) {
    	this.mLongChangeListener = listener;
    }
    
    // 初始化ChartView参数
    public void initDefaultChartView() {
        // 初始化Renderer
        updateMultipleRenderer(chartRenderer);
        
        // 初始化Series1
    	xYSeriesRenderer.setColor(0xff328a02);//线条颜色
    	// Styles the first series' renderer and adds it at index 0, then adds renderers for series
    	// 2 and 3 if they exist. A single-series chart instead gets a fill on renderer 0.
    	xYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
    	xYSeriesRenderer.setPointStrokeWidth(8f);//点的粗度
    	xYSeriesRenderer.setFillPoints(true);//点的渲染
    	xYSeriesRenderer.setLineWidth(2);//线条粗度
        // This must stay the first renderer added, because the single-series branch below fetches
        // it by index 0.
        chartRenderer.addSeriesRenderer(xYSeriesRenderer);
    	
        // 初始化Series2
        if (xYSeriesRenderer2 != null || xYSeriesRenderer3 != null){
	        // Series 2 starts with the same color as series 1; updateChartView later gives it a
	        // different color on every refresh.
	        if (xYSeriesRenderer2 != null){
		    	xYSeriesRenderer2.setColor(0xff328a02);
		    	xYSeriesRenderer2.setPointStyle(PointStyle.SQUARE);
		    	xYSeriesRenderer2.setPointStrokeWidth(8f);//点的粗度
		    	xYSeriesRenderer2.setFillPoints(true);//点的渲染
		    	xYSeriesRenderer2.setLineWidth(2);//线条粗度
	            chartRenderer.addSeriesRenderer(xYSeriesRenderer2);
	        }
	        if (xYSeriesRenderer3 != null){
		    	xYSeriesRenderer3.setColor(0xff00c0ff);
		    	xYSeriesRenderer3.setPointStyle(PointStyle.SQUARE);
		    	xYSeriesRenderer3.setPointStrokeWidth(8f);//点的粗度
		    	xYSeriesRenderer3.setFillPoints(true);//点的渲染
		    	xYSeriesRenderer3.setLineWidth(2);//线条粗度
	            chartRenderer.addSeriesRenderer(xYSeriesRenderer3);
	        }
        }else{
	        // Only reached when neither the second nor the third renderer exists; the area above
	        // the line, within the chart bounds, is filled with a grey.
	        XYSeriesRenderer fill1 = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
	        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
	        fill.setColor(0xffEDEDED);
	        fill1.addFillOutsideLine(fill);
        }
    }
    
    /**
     * Shared axis, grid, label and background settings, applied once during init. They stay in
     * effect across refreshes because updateChartView removes only the series renderers.
     */
    private void updateMultipleRenderer(XYMultipleSeriesRenderer renderer) {
        renderer.setXLabels(8);
        // Margins are top, left, bottom, right; the top and bottom scale with font size through
        // sp2px, while the sides are fixed at 10 pixels.
        renderer.setMargins(new int[] { Util.sp2px(mContext, 15), 10, Util.sp2px(mContext, 15), 10});
        renderer.setMarginsColor(0xFFFFFFFF);
        renderer.setBackgroundColor(0xFFFFFFFF);
        renderer.setGridColor(0xFFAAAAAA); //  主区背景网格颜色
        renderer.setShowGridY(true);//y轴背景网格
        renderer.setAxesColor(0xFF000000); // 坐标轴颜色
        renderer.setXLabelsColor(0xFF000000);
        renderer.setYLabelsColor(0, 0xFF000000);
        renderer.setApplyBackgroundColor(true);
        renderer.setYLabels(12);
        renderer.setXLabelsAlign(Paint.Align.CENTER);// x轴标签居中
        renderer.setYLabelsAlign(Paint.Align.LEFT);// y轴标签左对齐
        renderer.setLabelsTextSize(Util.sp2px(mContext, 10));//标签字号
    	renderer.setAxisTitleTextSize(Util.sp2px(mContext, 10));//坐标轴标题字号
        renderer.setZoomButtonsVisible(true);//放大缩小按钮
    }
    
    // 更新ChartView视图
    public void updateChartView() {
    	// The chart is rebuilt from scratch by emptying both the dataset and the renderer list and
    	// re-adding each series with its renderer in the same order. This keeps series i paired
    	// with renderer i.
    	chartDataset.clear();
    	chartRenderer.removeAllRenderers();
    	// Every series is refilled from its array, so this must run only after a worker has
    	// finished writing the arrays, which the READY message ensures.
    	if (xValues != null && yValues != null && timeSeries != null){	
    		timeSeries.clear();// 清除旧数据
			for (int k = 0; k < xValues.length; k++) {
				timeSeries.add(xValues[k], yValues[k]);
			}
			chartDataset.addSeries(timeSeries);
			
			xYSeriesRenderer.setColor(0xff328a02);//线条颜色
	    	xYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
	    	xYSeriesRenderer.setFillPoints(true);//点的渲染
			// The same renderer objects are re-added, so settings from initDefaultChartView such
			// as line width, point stroke and the single-series fill carry over.
			chartRenderer.addSeriesRenderer(xYSeriesRenderer);
			
	    	if(timeSeries2 != null && xYSeriesRenderer2 != null){
	    		timeSeries2.clear();
	    		for (int k = 0; k < x2Values.length; k++) {
	    			timeSeries2.add(x2Values[k], y2Values[k]);
	    		}
	    		chartDataset.addSeries(timeSeries2);
	    		
	    		xYSeriesRenderer2.setColor(0xff14b9b5);//线条颜色
	    		xYSeriesRenderer2.setPointStyle(PointStyle.SQUARE);
		    	xYSeriesRenderer2.setFillPoints(true);//点的渲染
	    		chartRenderer.addSeriesRenderer(xYSeriesRenderer2);
	    	}
	    	
	    	if(timeSeries3 != null && xYSeriesRenderer3 != null){
	    		timeSeries3.clear();
	    		for (int k = 0; k < x3Values.length; k++) {
	    			timeSeries3.add(x3Values[k], y3Values[k]);
	    		}
	    		chartDataset.addSeries(timeSeries3);
	    		
	    		xYSeriesRenderer3.setColor(0xff00c0ff);
	    		xYSeriesRenderer3.setPointStyle(PointStyle.SQUARE);
		    	xYSeriesRenderer3.setFillPoints(true);//点的渲染
	    		chartRenderer.addSeriesRenderer(xYSeriesRenderer3);
	    	}
	    	
	    	// Posted before the repaint, but it is handled only after this message finishes, so
	    	// bQueryFlag stays true until the new data has been drawn.
	    	mHandler.obtainMessage(DATASET_UPDATE, -1, -1, null).sendToTarget();
	    	
	    	// repaint redraws the chart from the new dataset, and invalidate asks the view itself
	    	// to be redrawn.
	    	mGraphicalView.repaint();
	    	mGraphicalView.invalidate();
    	}
    }
    
    /**
     * Queries the range the renderer currently shows, for example after a screen change or after
     * setState, without changing label formats or notifying the listener.
     */
    public void updateGraphicalView() {
		// 更改屏幕后查询当前界面上需要显示的数据
		long xMinLong = Double.valueOf(chartRenderer.getXAxisMin()).longValue();
		long xMaxLong = Double.valueOf(chartRenderer.getXAxisMax()).longValue();
        Message msg = mHandler.obtainMessage(DATASET_QUERY); 
        Bundle bundle = new Bundle(); 
        bundle.putLong("xMinLong", xMinLong);
        bundle.putLong("xMaxLong", xMaxLong);
        msg.setData(bundle);
        mHandler.sendMessage(msg); 
    }
    
	// 查询数据集线程
    public class WorkThread extends Thread {
    	/**
    	 * Each query uses a fresh WorkThread; the bounds it queries are fields of this thread,
    	 * while its results land in the enclosing ChartHelper's arrays.
    	 */
    	HealthControl mHealthControl = HealthControl.getInstance();
	    Calendar cal = Calendar.getInstance();
    	Date queryFromDate = null;
	    Date queryToDate = null;
	    /**
	     * Set by getDataSetValues before any update method runs, and used both as query bounds and
	     * as the placeholder date when there are no rows.
	     */
	    long queryFromDateLong = 0;
	    long queryToDateLong = 0;
	    
	    /**
	     * The dates given to these constructors are stored, but getDataSetValues computes its
	     * range from the renderer when it runs.
	     */
	    public WorkThread() {
	        super();
	    }
	    public WorkThread(Date queryFrom) {
	    	this.queryFromDate = queryFrom;
	    	this.queryToDate = null;
	    }	    	
	    public WorkThread(Date queryFrom, Date queryTo) {
	    	this.queryFromDate = queryFrom;
	    	this.queryToDate = queryTo;
	    }
	    
        /**
         * Fills the arrays on this thread and then posts READY, so updateChartView runs on the
         * handler's thread and never at the same time as these writes.
         */
        public void run() {
        	// 更新Y值
			getDataSetValues();
			mHandler.obtainMessage(DATASET_READY, -1, -1, null).sendToTarget();
    	}
        
        public void getDataSetValues() {
            // 在当前X轴范围两侧各多查询PRE_NEXT_LONG，保证边缘数据能显示
        	queryFromDateLong = Double.valueOf(chartRenderer.getXAxisMin()).longValue()-PRE_NEXT_LONG;
        	// For example, a DAY view from 08:00 to 20:00 queries from 08:00 the day before to
        	// 20:00 the day after, because each bound moves out by 86,400,000 ms.
        	queryToDateLong = Double.valueOf(chartRenderer.getXAxisMax()).longValue() + PRE_NEXT_LONG;
        	
            // Exactly one branch runs, chosen by URI equality; a URI matching none leaves every
            // array as the previous query left it.
            if (HealthSettings.Temperature.CONTENT_URI.equals(dataUri)){
            	updateTe();
			} else if (HealthSettings.BodyWth.CONTENT_URI.equals(dataUri)){
				updateBodyWth();
			} else if (HealthSettings.Oxygen.CONTENT_URI.equals(dataUri)){
				updateSpo2();
			} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(dataUri)){
				updateHr();
	        } else if (HealthSettings.Bloodp.CONTENT_URI.equals(dataUri)){
	        	updateBp();
	        } else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(dataUri)){
	        	updateBg();
	        } 	
        }
        
        // 查询并更新Hr的数据 
        public void updateHr() {
    		String avrtype = "";
    		// The column name chosen by state is passed to the query: "hrvalue" for DAY, "avrday"
    		// for MONTH, and "avrmonth" for WEEK and YEAR. Unlike the other update methods, no
    		// grouping is done here.
    		avrtype = (mState == ChartHelper.State.DAY) ? "hrvalue" : (mState == ChartHelper.State.MONTH) ? "avrday" : "avrmonth";
    		// 查询Hr数据
    		Cursor mCursor = mHealthControl.getHrDataByURI(did, queryFromDateLong, queryToDateLong, avrtype);
    		// With no cursor, or with an empty one, the first series falls back to one placeholder
    		// point at the padded start of the range.
    		if (mCursor == null) {
			    yValues = new double[1];
			    xValues = new Date[1];
			    yValues[0] = Double.MAX_VALUE;
			    xValues[0] = new Date(queryFromDateLong);
	    	} else {
	    		int count = mCursor.getCount();
		    	if (count <= 0) {
				    yValues = new double[1];
				    xValues = new Date[1];
				    yValues[0] = Double.MAX_VALUE;
				    xValues[0] = new Date(queryFromDateLong);
				    mCursor.close();
			    } else {
				    // The arrays are sized from getCount and filled in cursor order, so the
				    // chart's points follow the order of the query.
				    yValues = new double[count];
				    xValues = new Date[count];
			    	int i = 0;
			    	while (mCursor.moveToNext()) {
			        	// Column 0 holds the value and column 1 the epoch-millisecond time, read
			        	// by position rather than by name.
			        	float mTemp = mCursor.getFloat(0);
			        	long dateTime = mCursor.getLong(1);
				    	
				    	yValues[i] = mTemp;
						xValues[i] = new Date(dateTime);
						i++;
			        }
			    	mCursor.close();
			    }
	    		
	    	}
    	}
        
        // 查询并更新Temp的数据 
        public synchronized void updateTe() {
    		// Temperature query: DAY plots every row, MONTH groups rows with AverHelper.SAME_DAY,
    		// and WEEK and YEAR group them with AverHelper.SAME_MONTH.
    		Cursor mCursor = mHealthControl.getTeDataByURI(did, queryFromDateLong, queryToDateLong, "tempvalue");
    		if (mCursor == null) {
			    yValues = new double[1];
			    xValues = new Date[1];
			    yValues[0] = Double.MAX_VALUE;
			    xValues[0] = new Date(queryFromDateLong);
	    	} else {
	    		int count = mCursor.getCount();
		    	if (count <= 0) {
				    yValues = new double[1];
				    xValues = new Date[1];
				    yValues[0] = Double.MAX_VALUE;
				    xValues[0] = new Date(queryFromDateLong);
				    mCursor.close();
			    } else {
			    	// Raw mode: one point per row, with the value from column 0 and the time from
			    	// column 1.
			    	if (mState == ChartHelper.State.DAY) {
					    yValues = new double[count];
					    xValues = new Date[count];
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	double data = mCursor.getDouble(0);
				        	long dateTime = mCursor.getLong(1);
				        			
					    	yValues[i] = data;
							xValues[i] = new Date(dateTime);
							i++;
				        }
			    	} else if (mState == ChartHelper.State.MONTH) {
			    		// A row is merged into the last group only when isSameTime accepts it, so
			    		// only rows that are adjacent in cursor order can share a group.
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	double data = mCursor.getDouble(0);
				        	long dateTime = mCursor.getLong(1);
				        	
				        	// The first row always starts a group, which ensures the list is
				        	// non-empty before get(malSize - 1) is called for later rows.
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, 0, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, 0);
				        			// The merged helper is taken out and appended again, so it
				        			// keeps its place at the end of the list.
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, 0, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	// One point per group: y is getValue1Aver and x is the time getMidTime
				    	// returns. For example, five rows that make two groups give two-element
				    	// arrays.
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }
			    	} else {
			    		// Any state other than DAY and MONTH lands here, and the only change from
			    		// the MONTH branch is the SAME_MONTH grouping key.
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	double data = mCursor.getDouble(0);
				        	long dateTime = mCursor.getLong(1);
				        	
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, 0, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, 0);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, 0, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }
			    	}
			    	mCursor.close();
			    }
	    		
	    	}
    	}

        // 查询Weight数据并更新
        public synchronized void updateBodyWth() {
    		// Weight follows exactly the same flow as updateTe: same fallback, raw rows in DAY,
    		// SAME_DAY groups in MONTH and SAME_MONTH groups otherwise, with value and time read
    		// from columns 0 and 1.
    		Cursor mCursor = mHealthControl.getWthDataByURI(did, queryFromDateLong, queryToDateLong, "weight");
    		if (mCursor == null) {
			    yValues = new double[1];
			    xValues = new Date[1];
			    yValues[0] = Double.MAX_VALUE;
			    xValues[0] = new Date(queryFromDateLong);
	    	} else {
	    		int count = mCursor.getCount();
		    	if (count <= 0) {
				    yValues = new double[1];
				    xValues = new Date[1];
				    yValues[0] = Double.MAX_VALUE;
				    xValues[0] = new Date(queryFromDateLong);
				    mCursor.close();
			    } else {
			    	if (mState == ChartHelper.State.DAY) {
					    yValues = new double[count];
					    xValues = new Date[count];
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	double data = mCursor.getDouble(0);
				        	long dateTime = mCursor.getLong(1);
					    	yValues[i] = data;
							xValues[i] = new Date(dateTime);
							i++;
				        }
			    	} else if (mState == ChartHelper.State.MONTH) {
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	double data = mCursor.getDouble(0);
				        	long dateTime = mCursor.getLong(1);
				        	
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, 0, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, 0);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, 0, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }
			    	} else {
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	double data = mCursor.getDouble(0);
				        	long dateTime = mCursor.getLong(1);
				        	
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, 0, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, 0);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, 0, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }
			    	}
			    	mCursor.close();
			    }
	    		
	    	}
    	}

        // 查询Oxygen数据并更新
        public synchronized void updateSpo2() {
    		// Oxygen follows the same flow as updateTe, but reads column 0 as an int, so each
    		// value is a whole number before it becomes a double.
    		Cursor mCursor = mHealthControl.getSpo2DataByURI(did, queryFromDateLong, queryToDateLong, "spo2");
    		if (mCursor == null) {
			    yValues = new double[1];
			    xValues = new Date[1];
			    yValues[0] = Double.MAX_VALUE;
			    xValues[0] = new Date(queryFromDateLong);
	    	} else {
	    		int count = mCursor.getCount();
		    	if (count <= 0) {
				    yValues = new double[1];
				    xValues = new Date[1];
				    yValues[0] = Double.MAX_VALUE;
				    xValues[0] = new Date(queryFromDateLong);
				    mCursor.close();
			    } else {
			    	if (mState == ChartHelper.State.DAY) {
					    yValues = new double[count];
					    xValues = new Date[count];
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	int data = mCursor.getInt(0);
				        	long dateTime = mCursor.getLong(1);
				        	// Logs each raw value and time under the tag "testspo2" in DAY mode.
				        	Log.i("testspo2","spo2===="+data+", dateTime==="+dateTime);
					    	yValues[i] = data;
							xValues[i] = new Date(dateTime);
							i++;
				        }
			    	} else if (mState == ChartHelper.State.MONTH) {
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	int data = mCursor.getInt(0);
				        	long dateTime = mCursor.getLong(1);
				        	
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, 0, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, 0);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, 0, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    Log.i("testspo2","listSize===="+listSize);
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	Log.i("testspo2","yValues[j]===="+yValues[j]);
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }
			    	} else {
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	int data = mCursor.getInt(0);
				        	long dateTime = mCursor.getLong(1);
				        	
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, 0, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, 0);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, 0, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }
			    	}
			    	mCursor.close();
			    }
	    		
	    	}
    	}
                
        // 查询Bp数据并更新
        public synchronized void updateBp() {
    		// Blood pressure fills two series from named columns. When there is no data, both
    		// series get the same one-point placeholder so that neither is empty.
    		Cursor mCursor = mHealthControl.getBpDataByURI(did, queryFromDateLong, queryToDateLong);
    		if (mCursor == null) {
			    yValues = new double[1];
			    xValues = new Date[1];
			    yValues[0] = Double.MAX_VALUE;
			    xValues[0] = new Date(queryFromDateLong);
			    y2Values = new double[1];
			    x2Values = new Date[1];
			    y2Values[0] = Double.MAX_VALUE;
			    x2Values[0] = new Date(queryFromDateLong);
	    	} else {
	    		int count = mCursor.getCount();
		    	if (count <= 0) {
				    yValues = new double[1];
				    xValues = new Date[1];
				    yValues[0] = Double.MAX_VALUE;
				    xValues[0] = new Date(queryFromDateLong);
				    y2Values = new double[1];
				    x2Values = new Date[1];
				    y2Values[0] = Double.MAX_VALUE;
				    x2Values[0] = new Date(queryFromDateLong);
				    mCursor.close();
			    } else {
			    	if (mState == ChartHelper.State.DAY) {
					    yValues = new double[count];
					    xValues = new Date[count];
					    y2Values = new double[count];
					    x2Values = new Date[count];
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	// "sbp" goes to series 2 and "dbp" to series 1, and the two readings
				        	// share one timestamp.
				        	int data2 = mCursor.getInt(mCursor.getColumnIndex("sbp"));
				        	int data = mCursor.getInt(mCursor.getColumnIndex("dbp"));
				        	long dateTime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
				        	
					    	yValues[i] = data;
					    	y2Values[i] = data2;
					    	xValues[i] = new Date(dateTime);
					    	// Both x arrays point to the same Date objects; this is harmless
					    	// because the series only read them.
					    	x2Values[i] = xValues[i];
							i++;
				        }
			    	} else if (mState == ChartHelper.State.MONTH) {
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	int data2 = mCursor.getInt(mCursor.getColumnIndex("sbp"));
				        	int data = mCursor.getInt(mCursor.getColumnIndex("dbp"));
				        	long dateTime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
				        	
				        	if (i == 0){
				        		// Each AverHelper carries both readings of a row: dbp as value 1
				        		// and sbp as value 2, which are merged together by addValue.
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, data2, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, data2);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_DAY, data, data2, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    y2Values = new double[listSize];
					    x2Values = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    	// Series 2 takes getValue2Aver, so each group yields one point per
					    	// series at the same x.
					    	y2Values[j] = mAverHelper.getValue2Aver();
					    	x2Values[j] = new Date(mAverHelper.getMidTime());
					    }
			    	} else {
			    		List<AverHelper> mAverHelperList = new ArrayList<AverHelper>();
			    		mAverHelperList.clear();
				    	int i = 0;
				    	while (mCursor.moveToNext()) {
				        	int data2 = mCursor.getInt(mCursor.getColumnIndex("sbp"));
				        	int data = mCursor.getInt(mCursor.getColumnIndex("dbp"));
				        	long dateTime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
				        	
				        	if (i == 0){
				        		mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, data2, dateTime));
				        	} else {
				        		int malSize = mAverHelperList.size();
				        		AverHelper lastAverHelper = mAverHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(dateTime)){
				        			lastAverHelper.addValue(data, data2);
				        			mAverHelperList.remove(malSize - 1);
				        			mAverHelperList.add(lastAverHelper);
				        		} else {
				        			mAverHelperList.add(new AverHelper(AverHelper.SAME_MONTH, data, data2, dateTime));
				        		}
				        	}
				        	i++;
				        }
				    	int listSize = mAverHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    y2Values = new double[listSize];
					    x2Values = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverHelperList.get(j);
					    	yValues[j] = mAverHelper.getValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    	y2Values[j] = mAverHelper.getValue2Aver();
					    	x2Values[j] = new Date(mAverHelper.getMidTime());
					    }
			    	}
			    	mCursor.close();
			    }
	    	}
    	}

        // 查询Bg数据并更新
        public synchronized void updateBg() {
    		// Blood glucose splits the rows into three buckets, one per series: rows with a type
    		// marker go straight to their bucket, and unmarked rows are sorted by how their time
    		// falls against three meal windows from preferences.
    		Cursor mCursor = mHealthControl.getBgDataByURI(did, queryFromDateLong, queryToDateLong);
    		if (mCursor == null) {
			    yValues = new double[1];
			    xValues = new Date[1];
			    yValues[0] = Double.MAX_VALUE;
			    xValues[0] = new Date(queryFromDateLong);
			    y2Values = new double[1];
			    x2Values = new Date[1];
			    y2Values[0] = Double.MAX_VALUE;
			    x2Values[0] = new Date(queryFromDateLong);
			    // The placeholder covers all three series, since updateChartView refills series 3
			    // whenever it exists.
			    y3Values = new double[1];
			    x3Values = new Date[1];
			    y3Values[0] = Double.MAX_VALUE;
			    x3Values[0] = new Date(queryFromDateLong);
	    	} else {
	    		int count = mCursor.getCount();
		    	if (count <= 0) {
				    yValues = new double[1];
				    xValues = new Date[1];
				    yValues[0] = Double.MAX_VALUE;
				    xValues[0] = new Date(queryFromDateLong);
				    y2Values = new double[1];
				    x2Values = new Date[1];
				    y2Values[0] = Double.MAX_VALUE;
				    x2Values[0] = new Date(queryFromDateLong);
				    y3Values = new double[1];
				    x3Values = new Date[1];
				    y3Values[0] = Double.MAX_VALUE;
				    x3Values[0] = new Date(queryFromDateLong);
				    mCursor.close();
			    } else {
				    // The buckets map to series in order: mFBGList feeds series 1, mPBGList feeds
				    // series 2 and mBG2List feeds series 3.
				    List<DataBg> mFBGList = new ArrayList<DataBg>();
				    List<DataBg> mPBGList = new ArrayList<DataBg>();
				    List<DataBg> mBG2List = new ArrayList<DataBg>();
				    
				    // Each window is a preference string in "HH:mm~HH:mm" form; if the preference
				    // is missing or empty, the default shown is used instead.
				    String breakfastTime = Util.getPrefKeyValue("BREAKFAST_TIME", "06:00~08:00");
		    		String luncherTime = Util.getPrefKeyValue("LUNCH_TIME", "12:00~14:00");
		    		String dinnerTime = Util.getPrefKeyValue("DINNER_TIME", "18:00~20:00");
		    		breakfastTime = (breakfastTime==null || breakfastTime.length()<=0) ? "06:00~08:00" : breakfastTime;
		    		luncherTime = (luncherTime==null || luncherTime.length()<=0) ? "12:00~14:00" : luncherTime;
		    		dinnerTime = (dinnerTime==null || dinnerTime.length()<=0) ? "18:00~20:00" : dinnerTime;
		    		// Fields are cut by fixed positions, so the string must keep exactly that
		    		// layout. For example, "06:00~08:00" yields a start of 6:00 from characters
		    		// 0–1 and 3–4, and an end of 8:00 from characters 6–7 and 9–10.
		    		int bfSHour = Integer.parseInt(breakfastTime.substring(0, 2));
		    		int bfSMinute = Integer.parseInt(breakfastTime.substring(3, 5));
		    		int bfEHour = Integer.parseInt(breakfastTime.substring(6, 8));
		    		int bfEMinute = Integer.parseInt(breakfastTime.substring(9, 11));
		    		int lunSHour = Integer.parseInt(luncherTime.substring(0, 2));
		    		int lunSMinute = Integer.parseInt(luncherTime.substring(3, 5));
		    		int lunEHour = Integer.parseInt(luncherTime.substring(6, 8));
		    		int lunEMinute = Integer.parseInt(luncherTime.substring(9, 11));
		    		int dinSHour = Integer.parseInt(dinnerTime.substring(0, 2));
		    		int dinSMinute = Integer.parseInt(dinnerTime.substring(3, 5));
		    		int dinEHour = Integer.parseInt(dinnerTime.substring(6, 8));
		    		int dinEMinute = Integer.parseInt(dinnerTime.substring(9, 11));
		    		while (mCursor.moveToNext()) {
			        	// Column 9 is the type marker.
			        	long dateTime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
			    		// Marker values 1, 2 and 3 select buckets 1, 2 and 3; any other value
			    		// falls back to the time-of-day rules.
			    		int afbg = mCursor.getInt(9);
			    		// 已标记类型的数据直接归类，否则按三餐时段划分
			    		if (afbg == 1) {
					    	mFBGList.add(new DataBg(mCursor));
			    		} else if (afbg == 2) {
					    	mPBGList.add(new DataBg(mCursor));
			    		} else if (afbg == 3) {
					    	mBG2List.add(new DataBg(mCursor));
			    		} else {
			    			// The windows are placed on the row's own calendar day, and only the
			    			// hour and minute are replaced. Seconds and milliseconds therefore
			    			// stay those of the row, so a row at 10:00:30 puts the lunch start at
			    			// 12:00:30.
			    			Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(dateTime);
							cal.set(Calendar.HOUR_OF_DAY, bfSHour);
					    	cal.set(Calendar.MINUTE, bfSMinute);
					    	long bfsLong = cal.getTimeInMillis();
							cal.set(Calendar.HOUR_OF_DAY, bfEHour);
					    	cal.set(Calendar.MINUTE, bfEMinute);
					    	long bfeLong = cal.getTimeInMillis();
					    	cal.set(Calendar.HOUR_OF_DAY, lunSHour);
					    	cal.set(Calendar.MINUTE, lunSMinute);
					    	long lunsLong = cal.getTimeInMillis();
					    	cal.set(Calendar.HOUR_OF_DAY, lunEHour);
					    	cal.set(Calendar.MINUTE, lunEMinute);
					    	long luneLong = cal.getTimeInMillis();
					    	cal.set(Calendar.HOUR_OF_DAY, dinSHour);
					    	cal.set(Calendar.MINUTE, dinSMinute);
					    	long dinsLong = cal.getTimeInMillis();
					    	cal.set(Calendar.HOUR_OF_DAY, dinEHour);
					    	cal.set(Calendar.MINUTE, dinEMinute);
					    	long dineLong = cal.getTimeInMillis();

			    			// The first bucket takes the three hours (10,800,000 ms) before
			    			// breakfast or the two hours (7,200,000 ms) before lunch or dinner.
			    			// With the defaults, 05:30 and 10:00 land here, 08:30 lands in the
			    			// second bucket and 15:00 in the third.
			    			if ((dateTime >= bfsLong - 10800000L && dateTime < bfsLong) 
					    			|| (dateTime >= lunsLong - 7200000L && dateTime < lunsLong) 
					    			|| (dateTime >= dinsLong - 7200000L && dateTime < dinsLong)) {
						    	mFBGList.add(new DataBg(mCursor));
					    	} else if ((dateTime >= bfsLong && dateTime < bfeLong + 3600000L) 
						    	|| (dateTime >= lunsLong && dateTime < luneLong + 3600000L) 
						    	|| (dateTime >= dinsLong && dateTime < dineLong + 3600000L)) {
						    	// The second bucket runs from a meal's start until one hour
						    	// (3,600,000 ms) after its end; its checks run only if the first
						    	// bucket did not match.
						    	mPBGList.add(new DataBg(mCursor));
					    	} else {
						    	// Anything outside all six intervals goes to the third bucket.
						    	mBG2List.add(new DataBg(mCursor));
					    	}
			    		}
				    }
				    // Each DataBg was built from the cursor while it sat on that row, so closing
				    // the cursor now does not affect the collected lists.
				    mCursor.close();

			    	// Raw mode: each bucket becomes its series directly. A bucket with no rows
			    	// gives zero-length arrays, and that series then draws nothing, not even a
			    	// placeholder.
			    	if (mState == ChartHelper.State.DAY) {
					    yValues = new double[mFBGList.size()];
					    xValues = new Date[mFBGList.size()];
					    for (int i=0; i<mFBGList.size(); i++) {
					    	yValues[i] = mFBGList.get(i).getGluvalue();
							xValues[i] = new Date(mFBGList.get(i).datetime);
					    }
					    
					    y2Values = new double[mPBGList.size()];
					    x2Values = new Date[mPBGList.size()];
					    for (int i=0; i<mPBGList.size(); i++) {
					    	y2Values[i] = mPBGList.get(i).getGluvalue();
					    	x2Values[i] = new Date(mPBGList.get(i).datetime);
					    }
					    
					    y3Values = new double[mBG2List.size()];
					    x3Values = new Date[mBG2List.size()];
					    for (int i=0; i<mBG2List.size(); i++) {
					    	y3Values[i] = mBG2List.get(i).getGluvalue();
					    	x3Values[i] = new Date(mBG2List.get(i).datetime);
					    }
			    	} else if (mState == ChartHelper.State.MONTH) {
			    		// The same adjacent-row grouping is used as in the other measurements,
			    		// applied to each bucket separately with SAME_DAY. Only value 1 is used,
			    		// with 0 passed as value 2.
			    		List<AverHelper> mAverFBGHelperList = new ArrayList<AverHelper>();
			    		mAverFBGHelperList.clear();
					    for (int i=0; i<mFBGList.size(); i++) {
					    	DataBg databg = mFBGList.get(i);
					    	if (i == 0){
					    		mAverFBGHelperList.add(new AverHelper(AverHelper.SAME_DAY, databg.getGluvalue(), 0, databg.datetime));
					    	} else {
				        		int malSize = mAverFBGHelperList.size();
				        		AverHelper lastAverHelper = mAverFBGHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(databg.datetime)){
				        			lastAverHelper.addValue(databg.getGluvalue(), 0);
				        			mAverFBGHelperList.remove(malSize - 1);
				        			mAverFBGHelperList.add(lastAverHelper);
				        		} else {
				        			mAverFBGHelperList.add(new AverHelper(AverHelper.SAME_DAY, databg.getGluvalue(), 0, databg.datetime));
				        		}
				        	}
					    }
					    int listSize = mAverFBGHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverFBGHelperList.get(j);
					    	// Glucose groups are read with getFValue1Aver, not the getValue1Aver
					    	// used by the other measurements.
					    	yValues[j] = mAverHelper.getFValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }

			    		List<AverHelper> mAverPBGHelperList = new ArrayList<AverHelper>();
			    		mAverPBGHelperList.clear();
					    for (int i=0; i<mPBGList.size(); i++) {
					    	DataBg databg = mPBGList.get(i);
					    	if (i == 0){
					    		mAverPBGHelperList.add(new AverHelper(AverHelper.SAME_DAY, databg.getGluvalue(), 0, databg.datetime));
					    	} else {
				        		int malSize = mAverPBGHelperList.size();
				        		AverHelper lastAverHelper = mAverPBGHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(databg.datetime)){
				        			lastAverHelper.addValue(databg.getGluvalue(), 0);
				        			mAverPBGHelperList.remove(malSize - 1);
				        			mAverPBGHelperList.add(lastAverHelper);
				        		} else {
				        			mAverPBGHelperList.add(new AverHelper(AverHelper.SAME_DAY, databg.getGluvalue(), 0, databg.datetime));
				        		}
				        	}
					    }
					    // listSize is reused for each bucket, and every series gets arrays sized
					    // to its own group count.
					    listSize = mAverPBGHelperList.size();
					    y2Values = new double[listSize];
					    x2Values = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverPBGHelperList.get(j);
					    	y2Values[j] = mAverHelper.getFValue1Aver();
					    	x2Values[j] = new Date(mAverHelper.getMidTime());
					    }

			    		List<AverHelper> mAverBG2HelperList = new ArrayList<AverHelper>();
			    		mAverBG2HelperList.clear();
					    for (int i=0; i<mBG2List.size(); i++) {
					    	DataBg databg = mBG2List.get(i);
					    	if (i == 0){
					    		mAverBG2HelperList.add(new AverHelper(AverHelper.SAME_DAY, databg.getGluvalue(), 0, databg.datetime));
					    	} else {
				        		int malSize = mAverBG2HelperList.size();
				        		AverHelper lastAverHelper = mAverBG2HelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(databg.datetime)){
				        			lastAverHelper.addValue(databg.getGluvalue(), 0);
				        			mAverBG2HelperList.remove(malSize - 1);
				        			mAverBG2HelperList.add(lastAverHelper);
				        		} else {
				        			mAverBG2HelperList.add(new AverHelper(AverHelper.SAME_DAY, databg.getGluvalue(), 0, databg.datetime));
				        		}
				        	}
					    }
					    listSize = mAverBG2HelperList.size();
					    y3Values = new double[listSize];
					    x3Values = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverBG2HelperList.get(j);
					    	y3Values[j] = mAverHelper.getFValue1Aver();
					    	x3Values[j] = new Date(mAverHelper.getMidTime());
					    }
			    	} else {
			    		// WEEK and YEAR group each bucket with SAME_MONTH; apart from that key,
			    		// this matches the MONTH branch.
			    		List<AverHelper> mAverFBGHelperList = new ArrayList<AverHelper>();
			    		mAverFBGHelperList.clear();
					    for (int i=0; i<mFBGList.size(); i++) {
					    	DataBg databg = mFBGList.get(i);
					    	if (i == 0){
					    		mAverFBGHelperList.add(new AverHelper(AverHelper.SAME_MONTH, databg.getGluvalue(), 0, databg.datetime));
					    	} else {
				        		int malSize = mAverFBGHelperList.size();
				        		AverHelper lastAverHelper = mAverFBGHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(databg.datetime)){
				        			lastAverHelper.addValue(databg.getGluvalue(), 0);
				        			mAverFBGHelperList.remove(malSize - 1);
				        			mAverFBGHelperList.add(lastAverHelper);
				        		} else {
				        			mAverFBGHelperList.add(new AverHelper(AverHelper.SAME_MONTH, databg.getGluvalue(), 0, databg.datetime));
				        		}
				        	}
					    }
					    int listSize = mAverFBGHelperList.size();
					    yValues = new double[listSize];
					    xValues = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverFBGHelperList.get(j);
					    	yValues[j] = mAverHelper.getFValue1Aver();
					    	xValues[j] = new Date(mAverHelper.getMidTime());
					    }

			    		List<AverHelper> mAverPBGHelperList = new ArrayList<AverHelper>();
			    		mAverPBGHelperList.clear();
					    for (int i=0; i<mPBGList.size(); i++) {
					    	DataBg databg = mPBGList.get(i);
					    	if (i == 0){
					    		mAverPBGHelperList.add(new AverHelper(AverHelper.SAME_MONTH, databg.getGluvalue(), 0, databg.datetime));
					    	} else {
				        		int malSize = mAverPBGHelperList.size();
				        		AverHelper lastAverHelper = mAverPBGHelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(databg.datetime)){
				        			lastAverHelper.addValue(databg.getGluvalue(), 0);
				        			mAverPBGHelperList.remove(malSize - 1);
				        			mAverPBGHelperList.add(lastAverHelper);
				        		} else {
				        			mAverPBGHelperList.add(new AverHelper(AverHelper.SAME_MONTH, databg.getGluvalue(), 0, databg.datetime));
				        		}
				        	}
					    }
					    listSize = mAverPBGHelperList.size();
					    y2Values = new double[listSize];
					    x2Values = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverPBGHelperList.get(j);
					    	y2Values[j] = mAverHelper.getFValue1Aver();
					    	x2Values[j] = new Date(mAverHelper.getMidTime());
					    }

			    		List<AverHelper> mAverBG2HelperList = new ArrayList<AverHelper>();
			    		mAverBG2HelperList.clear();
					    for (int i=0; i<mBG2List.size(); i++) {
					    	DataBg databg = mBG2List.get(i);
					    	if (i == 0){
					    		mAverBG2HelperList.add(new AverHelper(AverHelper.SAME_MONTH, databg.getGluvalue(), 0, databg.datetime));
					    	} else {
				        		int malSize = mAverBG2HelperList.size();
				        		AverHelper lastAverHelper = mAverBG2HelperList.get(malSize - 1);
				        		if (lastAverHelper.isSameTime(databg.datetime)){
				        			lastAverHelper.addValue(databg.getGluvalue(), 0);
				        			mAverBG2HelperList.remove(malSize - 1);
				        			mAverBG2HelperList.add(lastAverHelper);
				        		} else {
				        			mAverBG2HelperList.add(new AverHelper(AverHelper.SAME_MONTH, databg.getGluvalue(), 0, databg.datetime));
				        		}
				        	}
					    }
					    listSize = mAverBG2HelperList.size();
					    y3Values = new double[listSize];
					    x3Values = new Date[listSize];
					    for (int j=0; j<listSize; j++){
					    	AverHelper mAverHelper = mAverBG2HelperList.get(j);
					    	y3Values[j] = mAverHelper.getFValue1Aver();
					    	x3Values[j] = new Date(mAverHelper.getMidTime());
					    }
			    	}
	    		}
	    	}
    	}
        
        public void destroy() {
        }
        
    }

    
    /**
     * Handles the three query messages on the thread of the Looper that was current when this
     * ChartHelper was created, so updateChartView runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATASET_READY:
                    updateChartView();
                    break;
                case DATASET_QUERY:
                	// While a worker runs, a new range replaces any range already waiting, so only
                	// the latest request made during a query is kept.
                	if (bQueryFlag) {
                		// 正在查询中，记录最新的查询范围
                        queryMinMaxDate.clear();
			        	long xMinLong = msg.getData().getLong("xMinLong");
			        	long xMaxLong = msg.getData().getLong("xMaxLong");
			        	long[] xLong = new long[2];
			            xLong[0] = xMinLong;
			            xLong[1] = xMaxLong;
			            queryMinMaxDate.add(xLong);
                	} else {
                		// The flag is set before the worker starts, so another QUERY that arrives
                		// first is deferred rather than starting a second worker.
                		bQueryFlag = true;

                        long xMinLong = msg.getData().getLong("xMinLong");
			        	long xMaxLong = msg.getData().getLong("xMaxLong");
			        	
			        	Date xMinDate = new Date(xMinLong);
			        	Date xMaxDate = new Date(xMaxLong);

			        	// The worker queries the renderer's axis range as it is when the worker
			        	// runs, padded by PRE_NEXT_LONG, rather than these dates.
			        	new WorkThread(xMinDate, xMaxDate).start();
                	}
                	break;
                case DATASET_UPDATE:
                	// Clearing the flag and then setting it again when a range is waiting keeps it
                	// true without a gap between the two workers.
                	bQueryFlag = false;
                	if (queryMinMaxDate.size() > 0) {
                		bQueryFlag = true;
	        			// At most one range can be waiting, so taking index 0 and clearing the
	        			// list consumes the only pending request.
	        			long[] xLong = queryMinMaxDate.get(0);
	        			queryMinMaxDate.clear();
				        
			        	Date xMinDate = new Date(xLong[0]);
			        	Date xMaxDate = new Date(xLong[1]);
			        	
			        	new WorkThread(xMinDate, xMaxDate).start();
                	}
                	break;
                default:
                    break;
            }

            // The base Handler implementation runs after every message, including the ones the
            // switch handled.
            super.handleMessage(msg);
        }

    };

    /**
     * Needs createChartView to have run first, since it draws the stored GraphicalView.
     */
    public Bitmap getChartViewBitmap() {
    	return mGraphicalView.toBitmap();
    }
    // 多次查询参数
    private boolean bQueryFlag = false;
    /**
     * bQueryFlag is true from the start of a worker until its UPDATE message is handled.
     * queryMinMaxDate holds at most one {min, max} pair of epoch milliseconds for the range to
     * query next.
     */
    List<long[]> queryMinMaxDate = new ArrayList<long[]>();
    
	/**
	 * This is the same dataset object that updateChartView clears and refills, so its contents
	 * change with each query.
	 */
	public XYMultipleSeriesDataset getChartDataset() {
		return chartDataset;
	}
	/**
	 * updateChartView clears and refills whatever dataset this field holds at the time it runs.
	 */
	public void setChartDataset(XYMultipleSeriesDataset chartDataset) {
		this.chartDataset = chartDataset;
	}

	public XYMultipleSeriesRenderer getChartRenderer() {
		return chartRenderer;
	}


	/**
	 * The renderer held here is the one whose axis min and max drive every later query and
	 * refresh.
	 */
	public void setChartRenderer(XYMultipleSeriesRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
	}

	public TimeSeries getTimeSeries() {
		return timeSeries;
	}

	/**
	 * updateChartView refills whichever first-series object this field holds, provided it is not
	 * null.
	 */
	public void setTimeSeries(TimeSeries timeSeries) {
		this.timeSeries = timeSeries;
	}
	
	public XYSeriesRenderer getxYSeriesRenderer() {
		return xYSeriesRenderer;
	}

	public void setxYSeriesRenderer(XYSeriesRenderer xYSeriesRenderer) {
		this.xYSeriesRenderer = xYSeriesRenderer;
	}

	public TimeSeries getTimeSeries2() {
		return timeSeries2;
	}

	/**
	 * Series 2 is drawn on refresh only when this and xYSeriesRenderer2 are both non-null, and its
	 * points then come from x2Values and y2Values.
	 */
	public void setTimeSeries2(TimeSeries timeSeries2) {
		this.timeSeries2 = timeSeries2;
	}

	public XYSeriesRenderer getxYSeriesRenderer2() {
		return xYSeriesRenderer2;
	}

	public void setxYSeriesRenderer2(XYSeriesRenderer xYSeriesRenderer2) {
		this.xYSeriesRenderer2 = xYSeriesRenderer2;
	}

	public TimeSeries getTimeSeries3() {
		return timeSeries3;
	}

	/**
	 * Series 3 is drawn on refresh only when this and xYSeriesRenderer3 are both non-null, with
	 * its points taken from x3Values and y3Values.
	 */
	public void setTimeSeries3(TimeSeries timeSeries3) {
		this.timeSeries3 = timeSeries3;
	}

	public XYSeriesRenderer getxYSeriesRenderer3() {
		return xYSeriesRenderer3;
	}

	public void setxYSeriesRenderer3(XYSeriesRenderer xYSeriesRenderer3) {
		this.xYSeriesRenderer3 = xYSeriesRenderer3;
	}

	

	public double getLowerValue() {
		return lowerValue;
	}

	public void setLowerValue(double lowerValue) {
		this.lowerValue = lowerValue;
	}

	public double getUpperValue() {
		return upperValue;
	}

	public void setUpperValue(double upperValue) {
		this.upperValue = upperValue;
	}

}
