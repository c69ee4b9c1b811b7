/*
 * Draws a fixed three-column blood glucose bar chart on the view's canvas. It has a title band, a
 * five-level horizontal grid labelled 0 to 25, three column labels and, in each column, a stacked
 * reference bar beside a measured bar. onDraw hands the canvas to init, which works out the layout
 * from the current width and height and paints the white background first so that later shapes sit
 * on top. getBarHeight turns a value on the 0 to 25 scale into a canvas y coordinate. The three
 * bar setters store a value and call invalidate so that the next draw shows it.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.View;

public class DiabetesChart extends View{
	
	private int textColor = Color.BLACK;
	private int lineGridColor = 0xfff39800;
	
	private int warnColor = 0xfffaa52c;
	private int myRed = 0xfff72e36;
	private int myGreen = 0xff3ddd00;
	
	/**
	 * Both bands are cut from the view height, so a 600 px tall view plots in a chartHeight of 500
	 * px.
	 */
	private int xLabelHeight = 50;
	private int titleHeight = 50;
	private int leftTipWidth = 10;
	private int yLabelWidth = 40;
	private int levelCount = 5;
	private int barItemPadding = 20;
	private int barPadding = 40;
	
	private int xCount = 3;
	
	public String title = "近一月血糖";
	/**
	 * Needs levelCount + 1 entries, because the grid loop reads yLabel[levelCount - i] for i from
	 * 0 to levelCount; this puts "25" on the top line and "0" on the axis.
	 */
	public String []yLabel = new String[]{"0","5","10","15","20","25"};
	public String []xLabel = new String[]{"空腹血糖","餐后血糖","服糖2小时血糖"};
	/**
	 * 柱体的高度
	 */
	private float bar1Height = 11.0f;
	private float bar2Height = 9.0f;
	private float bar3Height = 15.0f;
			
	public DiabetesChart(Context context){
		this(context,null);
	}
	
	public DiabetesChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}
	
	private void init(Canvas canvas){
		Paint paint = new Paint();
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0,getWidth(), getHeight(), paint);
		
		paint.setTextSize(24f);
		FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		paint.setTextAlign(Align.CENTER);
		
		//设置文字颜色
		paint.setColor(textColor);
		
		// Centres the title in the title band. fontMetrics.top is negative, so a top of -25 and a
		// bottom of 6 give (50 - 6 + 25) / 2 = 34 in integer arithmetic.
		float titleBaseline = (titleHeight+0-fontMetrics.bottom-fontMetrics.top)/2;  
		canvas.drawText(title, getWidth()/2,titleBaseline, paint);
		
		//画绘图区域：x，y轴
		float chartHeight 	= getHeight() - xLabelHeight-titleHeight;	//表图区域的高度
		float levelHeight 	= chartHeight/levelCount;			//y轴上每一等分的高度
		float xStart 		= leftTipWidth+yLabelWidth;			//绘图区域的起点坐标
		// Example: a 720 x 600 view gives a levelHeight of 100, an xStart of 50 and a column width
		// of (720 - 50) / 3 ≈ 223.3.
		float xBarWidth 	= (getWidth()-xStart)/xCount;
		
		//画x轴Y轴标签等网格线
		for (int i = 0; i <= levelCount; i++) {
			//画各等分右到左的横线 
			paint.setColor(lineGridColor);
			canvas.drawLine(xStart, i*levelHeight+titleHeight, getWidth(), i*levelHeight+titleHeight, paint);
			//画Y轴标签
			paint.setColor(textColor);
			canvas.drawText(yLabel[levelCount-i], (2*leftTipWidth+yLabelWidth)/2, titleHeight+i*levelHeight, paint);
		}
		
		//画Y轴
		paint.setColor(textColor);
		canvas.drawLine(xStart, titleHeight, xStart, getHeight()-xLabelHeight, paint);
		
		//画X轴竖线网格
		for (int i = 0; i <= xCount; i++) {
			paint.setColor(lineGridColor);
			canvas.drawLine(xStart+(i+1)*xBarWidth, titleHeight, xStart+(i+1)*xBarWidth, getHeight()-xLabelHeight, paint);
		}
		
		//画X轴标签
		float xLabelBaseline = (getHeight() + getHeight()-xLabelHeight-fontMetrics.bottom-fontMetrics.top)/2;  
		// xLabelBaseline centres text in the band below the x axis, found the same way as the
		// title baseline.
		paint.setColor(textColor);
		for(int i=0;i<xCount;i++){
			// The x position reduces to xStart + (i + 0.5) * xBarWidth, which is the middle of
			// column i.
			canvas.drawText(xLabel[i], (2*xStart+i*xBarWidth+(i+1)*xBarWidth)/2,xLabelBaseline, paint);
		}
		
		//画柱体1
		float barItemWidth 	= (xBarWidth-barPadding*2-barItemPadding)/2;
		// Each column holds two bars separated by barItemPadding and inset barPadding from the
		// column edges; a 223.3 px column gives bars of (223.3 - 80 - 20) / 2 ≈ 61.7 px.
		float xBar1Left 	= xStart+barPadding;
		float xBar1Right 	= xStart+barPadding+barItemWidth;
		// The reference bar is split at fixed scale values, green from 0 to 7 and red from 7 to
		// 20, using the same mapping as getBarHeight. Its top at 20 is reused by all three
		// columns.
		float yBar1Height1 	= getHeight()-xLabelHeight-7f*chartHeight/25;
		float yBar1Height2 	= getHeight()-xLabelHeight-20f*chartHeight/25;
		float yBarBottom 	= getHeight()-xLabelHeight;
		//左柱下
		paint.setColor(myGreen);
		canvas.drawRect(xBar1Left, yBar1Height1, xBar1Right, yBarBottom, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("7", (xBar1Left+xBar1Right)/2f, (yBar1Height1+yBarBottom)/2f, paint);
		//左柱上
		paint.setColor(myRed);
		canvas.drawRect(xBar1Left, yBar1Height2, xBar1Right, yBar1Height1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("13", (xBar1Left+xBar1Right)/2f, (yBar1Height2+yBar1Height1)/2f, paint);
		//右柱
		if(bar1Height>0){
			float xBar11Left = xBar1Right+barItemPadding;
			float xBar11Right = xBar11Left+barItemWidth;
			float bar11Height = getBarHeight(chartHeight,bar1Height);
			if(bar1Height<=7f){
				paint.setColor(myGreen);
			}else{
				paint.setColor(warnColor);
			}
			
			canvas.drawRect(xBar11Left, bar11Height, xBar11Right, yBarBottom, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(String.format("%.1f", bar1Height), (xBar11Left+xBar11Right)/2f, (bar11Height+yBarBottom)/2f, paint);
		}
		
		//画柱体2
		float xBar2Left 	= xBar1Left + xBarWidth;
		float xBar2Right 	= xBar1Right + xBarWidth;
		float yBar2Height1	= getBarHeight(chartHeight,11.1f);
		//左柱下
		paint.setColor(myGreen);
		canvas.drawRect(xBar2Left, yBar2Height1, xBar2Right, yBarBottom, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("11.1", (xBar2Left+xBar2Right)/2f, (yBar2Height1+yBarBottom)/2f, paint);
		//左柱上
		paint.setColor(myRed);
		canvas.drawRect(xBar2Left, yBar1Height2, xBar2Right, yBar2Height1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("8.9", (xBar2Left+xBar2Right)/2f, (yBar2Height1+yBar1Height2)/2f, paint);
		//右柱
		if(bar2Height>0){
			float xBar22Left = xBar2Right+barItemPadding;
			float xBar22Right = xBar22Left+barItemWidth;
			float bar22Height = getBarHeight(chartHeight,bar2Height);
			if(bar2Height<=11.1){
				paint.setColor(myGreen);
			}else{
				paint.setColor(warnColor);
			}
			
			canvas.drawRect(xBar22Left, bar22Height, xBar22Right, yBarBottom, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(String.format("%.1f", bar2Height), (xBar22Left+xBar22Right)/2f, (bar22Height+yBarBottom)/2f, paint);
		}
		
		//画柱体3
		//左柱下
		paint.setColor(myGreen);
		float xBar3Left = xBar1Left + 2*xBarWidth;
		float xBar3Right = xBar1Right + 2*xBarWidth;
		canvas.drawRect(xBar3Left, yBar2Height1, xBar3Right, yBarBottom, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("11.1", (xBar3Left+xBar3Right)/2f, (yBar2Height1+yBarBottom)/2f, paint);
		//左柱上
		paint.setColor(myRed);
		canvas.drawRect(xBar3Left, yBar1Height2, xBar3Right, yBar2Height1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("8.9", (xBar3Left+xBar3Right)/2f, (yBar2Height1+yBar1Height2)/2f, paint);
		//右柱
		if(bar3Height>0){
			float xBar33Left = xBar3Right+barItemPadding;
			float xBar33Right = xBar33Left+barItemWidth;
			float bar33Height = getBarHeight(chartHeight,bar3Height);
			if(bar3Height<=11.1){
				paint.setColor(myGreen);
			}else{
				paint.setColor(warnColor);
			}
			
			canvas.drawRect(xBar33Left, bar33Height, xBar33Right, yBarBottom, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(String.format("%.1f", bar3Height), (xBar33Left+xBar33Right)/2f, (bar33Height+yBarBottom)/2f, paint);
		}
		
		invalidate();
	}
	
	/**
	 * Clamps the value to 0..25 and measures it up from the x axis. With a height of 600 and a
	 * chartHeight of 500, 11 gives 550 - 11 * 500 / 25 = 330, -3 gives 550 and 30 gives 50.
	 */
	public float getBarHeight(float chartHeight,float height){
		height = height<0?0:height;
		height = height>25?25:height;
		return getHeight()-xLabelHeight-height*chartHeight/25;
	}

	public float getBar1Height() {
		return bar1Height;
	}

	/**
	 * invalidate makes the new value appear on the next draw; the bar 2 and bar 3 setters work the
	 * same way.
	 */
	public void setBar1Height(float bar1Height) {
		this.bar1Height = bar1Height;
		invalidate();
	}

	public float getBar2Height() {
		return bar2Height;
	}

	public void setBar2Height(float bar2Height) {
		this.bar2Height = bar2Height;
		invalidate();
	}

	public float getBar3Height() {
		return bar3Height;
	}

	public void setBar3Height(float bar3Height) {
		this.bar3Height = bar3Height;
		invalidate();
	}
}
