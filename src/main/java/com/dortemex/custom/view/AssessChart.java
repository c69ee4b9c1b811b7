/*
 * Draws a risk chart with a white background, five horizontal bands labelled on the left from
 * highest to lowest risk, and three columns. The first column stacks one colored block per band as
 * a scale. The second and third columns show bars rising from the bottom by curLevel and wantLevel
 * bands, each filled with the scale color of its topmost band. All geometry is recomputed from
 * getWidth() and getHeight() on every draw, and setCurLevel triggers a redraw.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.View;

public class AssessChart extends View {
    private int textColor = Color.BLACK;

    private int lineBottomColor = 0xff1263bc;

    private int lineGridColor = 0xfff39800;

    /**
     * Indexed by band from top to bottom; a bar of level k uses entry levelCount - k, which is the
     * color of the band its top reaches.
     */
    private int[] levelColor = {0xfff72e36, 0xfffaa52c, 0xfffede33,
            0xff89c6fc, 0xff3ddd00};

    private int xLabelHeight = 50; // 底部绘制名称的高度

    private int levelCount = 5;// 纵坐标上有5级

    private int xCount = 3;// 横坐标上有3个区域

    public String[] yLabel = {"极高风险", "高风险", "中等风险", "低风险", "极低风险"};

    public String[] xLabel = {"风险等级", "当前风险", "理想风险"};

    /**
     * Number of bands the current-risk bar fills from the bottom; 0 hides it.
     */
    private int curLevel = 2;// 当前风险等级 [0-5]

    private int wantLevel = 1;// 理想风险等级 [0-5]

    public AssessChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssessChart(Context context) {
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
     * @param canvas 绘制用的画布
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

        float chartHeight = getHeight() - xLabelHeight;// 表格的高度（去除底部标签的高度）
        float levelHeight = chartHeight / levelCount;// 每个级别的高度(平均分)

        // For a 500 x 550 view, chartHeight is 500, levelHeight 100, leftTipWidth 100 (integer
        // division of the width) and tipWidth about 133.3, so the column 1 bar spans x 253.3 to
        // 346.7.
        float leftTipWidth = getWidth() / 5;
        float tipWidth = (getWidth() - leftTipWidth) / xCount;// 每个区域的宽度（平均分）

        float barItemPaddingLR = 10 * 2;// 每个bar左右的间距为20
        float xLabel0Left = leftTipWidth + barItemPaddingLR;
        float xLabel0Right = leftTipWidth + tipWidth - barItemPaddingLR;
        float xLabel1Left = leftTipWidth + tipWidth + barItemPaddingLR;
        float xLabel1Right = leftTipWidth + 2 * tipWidth - barItemPaddingLR;
        float xLabel2Left = leftTipWidth + 2 * tipWidth + barItemPaddingLR;
        float xLabel2Right = leftTipWidth + 3 * tipWidth - barItemPaddingLR;

        // 先画横线
        for (int i = 0; i < levelCount; i++) {
            paint.setColor(lineGridColor);
            canvas.drawLine(0, levelHeight * (i + 1), getWidth(),
                    levelHeight * (i + 1), paint);
            paint.setColor(textColor);
            // 画文字
            float baseLine = (levelHeight * (i + 1) + levelHeight * i
                    - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            // The baseline adds the band's top and bottom and subtracts the font's top and bottom
            // before halving, which centers the text vertically in band i; e.g. band 0 to 100 with
            // top -25 and bottom 7 gives a baseline of 59.
            canvas.drawText(yLabel[i], leftTipWidth / 2, baseLine, paint);
            // 画条形
            paint.setColor(levelColor[i]);
            canvas.drawRect(xLabel0Left, levelHeight * (i + 0), xLabel0Right,
                    levelHeight * (i + 1), paint);

        }
        // 画左边线
        paint.setColor(lineBottomColor);
        canvas.drawLine(leftTipWidth, 0, leftTipWidth, chartHeight, paint);

        // 底部标签的基线
        float xBaseLine = (getHeight() + chartHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // The bottom-label baseline uses the same halving over the strip between chartHeight and
        // getHeight().
        paint.setColor(textColor);
        // 画柱形图标签
        canvas.drawText(xLabel[0], (xLabel0Left + xLabel0Right) / 2, xBaseLine,
                paint);
        canvas.drawText(xLabel[1], (xLabel1Left + xLabel1Right) / 2, xBaseLine,
                paint);
        canvas.drawText(xLabel[2], (xLabel2Left + xLabel2Right) / 2, xBaseLine,
                paint);
        // 画当前风险条形
        if (curLevel > 0) {
            // Level 2 fills from chartHeight - 2 * levelHeight down to chartHeight with
            // levelColor[3], matching scale band 3.
            paint.setColor(levelColor[levelCount - curLevel]);
            canvas.drawRect(xLabel1Left, chartHeight - curLevel * levelHeight,
                    xLabel1Right, chartHeight, paint);
        }

        // 画理想风险条形
        paint.setColor(levelColor[levelCount - wantLevel]);
        canvas.drawRect(xLabel2Left, chartHeight - wantLevel * levelHeight,
                xLabel2Right, chartHeight, paint);
        // Requests another draw from inside drawing, so onDraw runs again on the following frame
        // and the view keeps redrawing.
        invalidate();
    }

    public int getCurLevel() {
        return curLevel;
    }

    /**
     * 设置风险等级 只能显示5级风险，0级不可见 [0-5]
     *
     * @param curLevel 风险等级
     */
    public void setCurLevel(int curLevel) {
        // Values above 5 are capped at 5; values at or below 0 are stored as given, and the bar is
        // then not drawn.
        this.curLevel = curLevel > 5 ? 5 : curLevel;
        invalidate();
    }


}
