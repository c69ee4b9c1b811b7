/*
 * Draws a blood-pressure classification chart with systolic on the vertical axis and diastolic on
 * the horizontal axis. Six nested rectangles, each anchored at the bottom-left, shrink by a tenth
 * of the plot height from the top and a tenth of the width from the right. Each one paints a
 * class, so the smallest rectangle, drawn last, covers the bottom-left half-width by half-height
 * area. Threshold labels sit on the rectangle edges, and two gradient axes are drawn on top. White
 * dots mark averageSys on the vertical axis and averageDias on the horizontal one, using
 * piecewise-linear scales that match those edges; the setters store a value and request a redraw.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BpChart extends View {
	private int textColor = Color.BLACK;
	private int lineGridColor = 0xfff39800;

	private int myRed = 0xfff72e36, myGreen = 0xff3ddd00, myblue = 0xfffaa52c;

	private int xLabelHeight = 50, titleHeight = 50, leftTipWidth = 10,
			rightTipWidth = 50, yLabelWidth = 50;

	private int levelCount = 6;

	private int barItemPadding = 20, barPadding = 40;

	private int xCount = 2;

	public String title = "近一月血压";

	/**
	 * Entry i labels the top edge of rectangle i; entry 0 is blank because that edge is the top of
	 * the plot.
	 */
	public String[] yLabel = { "", "180", "160", "140", "130", "120" };

	/**
	 * Entry i labels the right edge of rectangle i along the bottom axis.
	 */
	public String[] xLabel = { "", "110", "100", "90", "85", "80" };

	/**
	 * Entry i is written inside the strip between rectangle i's top and the next rectangle's top.
	 */
	public String[] levelTip = { "重度高血压", "中度高血压", "轻度高血压", "正常高值", "正常血压", "理想血压" };

	private int averageDias = 80;
	private int averageSys = 140;

	public BpChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BpChart(Context context) {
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
		// Centers the title vertically in the top strip of height titleHeight by halving the strip
		// edges minus the font's top and bottom.
		float baseLine = (0 + titleHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		canvas.drawText(title, getWidth() / 2, baseLine, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("高压", 0, baseLine, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Centers the text in the bottom strip between getHeight() - xLabelHeight and getHeight().
		baseLine = (getHeight() * 2 - xLabelHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		canvas.drawText("低压", getWidth(), baseLine, paint);

		// 血压级别显示
		float beginx = leftTipWidth + yLabelWidth;
		float endx = getWidth() - rightTipWidth;
		// lineWidth runs from beginx to endx, and lineHeight excludes the title and bottom label
		// strips; every tenth of either marks a class boundary.
		float lineWidth = getWidth() - rightTipWidth - beginx;
		float lineHeight = getHeight() - titleHeight - xLabelHeight;

		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				paint.setColor(0xffc44e34);
			} else if (i == 1) {
				paint.setColor(0xffd68835);
			} else if (i == 2) {
				paint.setColor(0xffe6ed8e);
			} else if (i == 3) {
				paint.setColor(0xff86ba3b);
			} else if (i == 4) {
				paint.setColor(0xff1e7f32);
			} else if (i == 5) {
				paint.setColor(0xff034819);
			}
			// Rectangle i starts i tenths of lineHeight below the plot top and ends i tenths of
			// lineWidth left of endx, always reaching the bottom-left corner. Later rectangles are
			// smaller and paint over earlier ones, so each class shows as an L-shaped band.
			canvas.drawRect(beginx, i * lineHeight * 10 / 100 + titleHeight,
					endx - i * lineWidth * 10 / 100, getHeight() - xLabelHeight, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.BLACK);
			// The last class has no smaller rectangle inside it, so its label is centered between
			// its own top and the bottom axis instead.
			if (i == 5) {
				baseLine = (titleHeight + i * lineHeight * 10 / 100
						+ getHeight() - xLabelHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
			} else {
				baseLine = (titleHeight + i * lineHeight * 10 / 100 + titleHeight + (i + 1)
						* lineHeight * 10 / 100 - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
			}
			canvas.drawText(levelTip[i], 50 + beginx, baseLine, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(yLabel[i], beginx / 2, titleHeight + i * lineHeight
					* 10 / 100, paint);
			// The baseline, not the text center, sits halfway down the bottom strip.
			canvas.drawText(xLabel[i], endx - i * lineWidth * 10 / 100,
					getHeight() - xLabelHeight / 2, paint);
		}
		// Both axes use a 10-pixel stroke with gradient shaders; the vertical axis is drawn at
		// beginx + 5, the same x the systolic dot uses.
		paint.setStrokeWidth(10);
		LinearGradient lg1 = new LinearGradient(beginx+5, getHeight()
				- xLabelHeight, beginx+5, titleHeight, 0xffbc462c, 0xffe4b436,
				Shader.TileMode.MIRROR);
		paint.setShader(lg1);
		canvas.drawLine(beginx+5, getHeight() - xLabelHeight, beginx+5, titleHeight, paint);
		
		LinearGradient lg = new LinearGradient(beginx+5, getHeight()
				- xLabelHeight, getWidth()+5, getHeight() - xLabelHeight, 0xffbc462c,
				0xffe4b436, Shader.TileMode.MIRROR);
		paint.setShader(lg);
		canvas.drawLine(beginx, getHeight() - xLabelHeight, endx, getHeight()
				- xLabelHeight, paint);
		// Clears the shader so the dots are filled plain white.
		paint.setShader(null);
		paint.setColor(Color.WHITE);

		// Diastolic below 80 is scaled over the first half of the width, and 80 to 84 covers the
		// next tenth at a fifth of a tenth per unit (x % 80 equals x - 80 in that range). Each
		// later band follows the same pattern with its own step size, matching xLabel. For
		// example, 80 lands at beginx + lineWidth / 2 and 87 at beginx + 0.64 * lineWidth. Values
		// of 0 or below draw no dot.
		if (averageDias > 0 && averageDias < 80) {
			canvas.drawCircle((lineWidth / 2) * averageDias / 80 + beginx,
					getHeight() - xLabelHeight, 5, paint);
		} else if (averageDias >= 80 && averageDias < 85) {
			canvas.drawCircle(lineWidth / 2 + beginx
					+ (averageDias % 80) * lineWidth / 10 / 5, getHeight()
					- xLabelHeight, 5, paint);
		} else if (averageDias >= 85 && averageDias < 90) {
			canvas.drawCircle(6 * lineWidth / 10 + beginx
					+ (averageDias % 85) * lineWidth / 10 / 5, getHeight()
					- xLabelHeight, 5, paint);
		} else if (averageDias >= 90 && averageDias < 100) {
			canvas.drawCircle(7 * lineWidth / 10 + beginx
					+ (averageDias % 90) * lineWidth / 10 / 10, getHeight()
					- xLabelHeight, 5, paint);
		} else if (averageDias >= 100 && averageDias < 110) {
			canvas.drawCircle(8 * lineWidth / 10 + beginx
					+ (averageDias % 100) * lineWidth / 10 / 10, getHeight()
					- xLabelHeight, 5, paint);
		} else if (averageDias >= 110) {
			canvas.drawCircle(9 * lineWidth / 10 + beginx
					+ (averageDias % 110) * lineWidth / 10 / 50, getHeight()
					- xLabelHeight, 5, paint);
		}

		// Systolic uses the same stepped scale upward from the bottom axis. With a 600-pixel
		// height, lineHeight is 500 and the axis sits at y 550; 140 lands at 550 - 350 = 200, and
		// 150 moves a further 25 pixels up to 175.
		if (averageSys > 0 && averageSys < 120) {
			canvas.drawCircle(
					beginx + 5, getHeight() - xLabelHeight
							- ((lineHeight / 2) * averageSys / 120), 5, paint);
		} else if (averageSys >= 120 && averageSys < 130) {
			canvas.drawCircle(
					beginx + 5,
					getHeight() - xLabelHeight - lineHeight / 2
							- (averageSys % 120) * lineHeight / 10 / 10, 5,
					paint);
		} else if (averageSys >= 130 && averageSys < 140) {
			canvas.drawCircle(beginx
					+ 5, getHeight() - xLabelHeight
					- (6 * lineHeight / 10) - (averageSys % 130)
					* lineHeight / 10 / 10, 5, paint);
		} else if (averageSys >= 140 && averageSys < 160) {
			canvas.drawCircle(beginx
					+ 5, getHeight() - xLabelHeight
					- (7 * lineHeight / 10) - (averageSys % 140)
					* lineHeight / 10 / 20, 5, paint);
		} else if (averageSys >= 160 && averageSys < 180) {
			canvas.drawCircle(beginx
					+ 5, getHeight() - xLabelHeight
					- (8 * lineHeight / 10) - (averageSys % 160)
					* lineHeight / 10 / 20, 5, paint);
		} else if (averageSys >= 180) {
			canvas.drawCircle(beginx
					+ 5, getHeight() - xLabelHeight
					- (9 * lineHeight / 10) - (averageSys % 180)
					* lineHeight / 10 / 60, 5, paint);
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
		// Clamps high to 0..300 and maps it linearly onto totalHeight above the bottom axis; e.g.
		// with height 600, totalHeight 500 and high 150, the result is 550 - 250 = 300.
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
		// Stored without a range check; 0 or below leaves no dot, and invalidate() schedules a
		// redraw.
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
