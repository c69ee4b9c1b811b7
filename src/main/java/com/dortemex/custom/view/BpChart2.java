/*
 * Draws a bar chart of average diastolic and systolic pressure on a fixed 0 to 300 scale. The plot
 * is split into six equal grid bands labelled every 50, and into one column per measure. Each
 * column holds a reference bar stacked blue, green and red up to the three level thresholds. Next
 * to it is a bar for the current average, colored by where it falls against the first two
 * thresholds. getBarHeight converts every value to a y coordinate, and the setters store a value
 * and request a redraw.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.View;

public class BpChart2 extends View {
	private int textColor = Color.BLACK;
	private int lineGridColor = 0xfff39800;

	private int myRed = 0xfff72e36, myGreen = 0xff3ddd00, myblue = 0xfffaa52c;

	private int xLabelHeight = 50, titleHeight = 50, leftTipWidth = 10,
			yLabelWidth = 50;

	private int levelCount = 6;

	private int barItemPadding = 20, barPadding = 40;

	private int xCount = 2;

	public String title = "近一月血压";

	/**
	 * Holds levelCount + 1 labels, one per gridline, read in reverse so 300 sits on the top line.
	 */
	public String[] yLabel = { "0", "50", "100", "150", "200", "250", "300" };

	public String[] xLabel = { "舒张压", "收缩压" };

	/**
	 * Each reference bar is blue from 0 to level 1, green from level 1 to level 2 and red from
	 * level 2 to level 3; the first two levels also pick the color of the current-value bar.
	 */
	public int diasLevel_1 = 50, diasLevel_2 = 95, diasLevel_3=180;
	public int sysLevel_1 = 95, sysLevel_2 = 140, sysLevel_3=230;

	private int averageDias = 100;
	private int averageSys = 140;

	public BpChart2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BpChart2(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}

	/**
	 * 初始化控件
	 * 
	 * @param canvas
	 *            绘制用的画布
	 */
	private void init(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setTextSize(24);
		FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// 画文字
		paint.setTextAlign(Paint.Align.CENTER);// 设置文字为居中
		paint.setColor(textColor);
		float baseLine = (0 + titleHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		canvas.drawText(title, getWidth() / 2, baseLine, paint);

		// 画左边的值
		float chartHeight = getHeight() - xLabelHeight - titleHeight;// 表格的高度（去除标题栏的高度）
		float levelHeight = chartHeight / levelCount;// 每个级别的高度(平均分)
		float beginX = leftTipWidth + yLabelWidth;
		float barWidth = (getWidth() - beginX) / xCount;// 每个区域的宽度（平均分）
		int i;
		// Runs levelCount + 1 times to draw both the top and bottom gridlines; each label uses its
		// gridline as baseline, so the text sits just above the line.
		for (i = 0; i <= levelCount; i++) {
			// 先画横线
			paint.setColor(lineGridColor);
			canvas.drawLine(beginX, titleHeight + (i) * levelHeight,
					getWidth(), titleHeight + (i) * levelHeight, paint);
			// 画文字
			paint.setColor(textColor);
			canvas.drawText(yLabel[levelCount - i],
					(leftTipWidth * 2 + yLabelWidth) / 2, titleHeight + (i)
							* levelHeight, paint);
		}
		// 画左边线
		paint.setColor(textColor);
		canvas.drawLine(beginX, titleHeight, beginX, getHeight()
				- xLabelHeight, paint);

		// Lines fall at beginX plus one, two and three column widths, i.e. on the right edge of
		// each column.
		for (i = 0; i <= xCount; i++) {// 画竖线
			// 画参照线
			paint.setColor(lineGridColor);
			canvas.drawLine(beginX + (i + 1) * barWidth, titleHeight, beginX
					+ (i + 1) * barWidth, getHeight() - xLabelHeight, paint);
		}
		// 画X轴标签
		float xLabelBaseline = (getHeight() + getHeight() - xLabelHeight
				- fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		paint.setColor(textColor);
		for (i = 0; i < xCount; i++) {
			// Centers each label on its column; the expression reduces to beginX + (i + 0.5) *
			// barWidth.
			canvas.drawText(xLabel[i], (beginX * 2 + i * barWidth + (i + 1)
					* barWidth) / 2, xLabelBaseline, paint);
		}

		// 画血压条形
		// 先画理想范围的血压 舒张压
		float barWidthAverage = (barWidth - 2 * barPadding - barItemPadding) / 2;
		// Each column is split into padding, reference bar, gap, current bar and padding. For a
		// 560-pixel width, beginX is 60 and barWidth is 250, so each bar is (250 - 80 - 20) / 2 =
		// 75 wide: the reference bar spans 100 to 175 and the current bar 195 to 270.
		float barWidLeft1 = beginX + barPadding;
		float barWidRight1 = beginX + barPadding + barWidthAverage;
		float barHeLeft1 = getBarHeight(chartHeight, diasLevel_1);
		float barHeLeft2 = getBarHeight(chartHeight, diasLevel_2);
		float barHeLeft3 = getBarHeight(chartHeight, diasLevel_3);
		float bottom1 = getHeight() - xLabelHeight;
		paint.setColor(myblue);
		// Segments are stacked bottom-up between adjacent threshold heights, so they only line up
		// while level 1 < level 2 < level 3.
		canvas.drawRect(barWidLeft1, barHeLeft1, barWidRight1, bottom1,
				paint);// 小于下限
		paint.setColor(myGreen);
		canvas.drawRect(barWidLeft1, barHeLeft2, barWidRight1, barHeLeft1,
				paint);// 理想范围
		paint.setColor(myRed);
		canvas.drawRect(barWidLeft1, barHeLeft3, barWidRight1, barHeLeft2,
				paint);// 大于上限
		// 再画当前的血压 舒张压
		if (averageDias > 0) {
			// Averages of 0 or below draw no bar; values above 300 are capped by getBarHeight.
			float barWidLeft2 = barWidRight1 + barItemPadding;
			float barWidRight2 = barWidLeft2 + barWidthAverage;
			float barHeLeft4 = getBarHeight(chartHeight, averageDias);
			// Both thresholds count as green: with the defaults, 50 and 95 are green, 49 is blue
			// and 96 is red.
			if (averageDias < diasLevel_1) {
				paint.setColor(myblue);// 小于下限
			} else if (averageDias > diasLevel_2) {
				paint.setColor(myRed);// 大于上限
			} else {
				paint.setColor(myGreen);// 理想范围
			}
			canvas.drawRect(barWidLeft2, barHeLeft4, barWidRight2, bottom1,
					paint);// 当前值
		}

		// 先画理想范围的血压 收缩压
		float barWidLeft21 = barWidLeft1
				+ barWidth;
		float barWidRight21 = barWidRight1 + barWidth;
		float barHeLeft21 = getBarHeight(chartHeight, sysLevel_1);
		float barHeLeft22 = getBarHeight(chartHeight, sysLevel_2);
		float barHeLeft23 = getBarHeight(chartHeight, sysLevel_3);
		paint.setColor(myblue);
		canvas.drawRect(barWidLeft21, barHeLeft21, barWidRight21, bottom1,
				paint);// 小于下限
		paint.setColor(myGreen);
		canvas.drawRect(barWidLeft21, barHeLeft22, barWidRight21, barHeLeft21,
				paint);// 理想范围
		paint.setColor(myRed);
		canvas.drawRect(barWidLeft21, barHeLeft23, barWidRight21, barHeLeft22,
				paint);// 大于上限

		// 再画当前的血压 收缩压
		if (averageSys > 0) {
			float barWidLeft22 = barWidRight21 + barItemPadding;
			float barWidRight22 = barWidLeft22 + barWidthAverage;
			float barHeLeft24 = getBarHeight(chartHeight, averageSys);
			if (averageSys < sysLevel_1) {
				paint.setColor(myblue);// 小于下限
			} else if (averageSys > sysLevel_2) {
				paint.setColor(myRed);// 大于上限
			} else {
				paint.setColor(myGreen);// 理想范围
			}
			canvas.drawRect(barWidLeft22, barHeLeft24, barWidRight22, bottom1,
					paint);// 当前值
		}

		// Requests another draw from inside drawing, so the view keeps redrawing on each frame.
		invalidate();
	}

	/**
	 * 获得柱形图的高度 通过当前高度、总高度、值来获取
	 * 
	 * @param totalHeight
	 *            内容高度（去除标题和X轴名称的高度）
	 * @param high
	 *            要设定的高度值
	 * @return 柱形顶部的纵坐标
	 */
	public float getBarHeight(float totalHeight, float high) {
		// With a 600-pixel height, chartHeight is 500 and the axis is at y 550; a value of 100
		// gives 550 - 500 * 100 / 300, about 383.3, and anything above 300 gives 50, the top
		// gridline.
		float maxData = 300;
		high = high < 0 ? 0 : high;
		high = high > maxData ? maxData : high;
		return getHeight() - xLabelHeight - totalHeight * high / maxData;
	}

	/**
	 * @return the averageDias
	 */
	public int getAverageDias() {
		return averageDias;
	}

	/**
	 * @param averageDias
	 *            the averageDias to set
	 */
	public void setAverageDias(int averageDias) {
		this.averageDias = averageDias;
		invalidate();
	}

	/**
	 * @return the averageSys
	 */
	public int getAverageSys() {
		return averageSys;
	}

	/**
	 * @param averageSys
	 *            the averageSys to set
	 */
	public void setAverageSys(int averageSys) {
		this.averageSys = averageSys;
		invalidate();
	}

}
