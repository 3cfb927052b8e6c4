/*
 * Draws a simple line chart straight onto the canvas: an x axis with ticks, labels and line
 * segments joining consecutive data values, then a y axis with ticks and labels, each axis ending
 * in a two-stroke arrow. All geometry (origin, tick spacing, axis lengths, tick counts) starts at
 * zero and must be set through the setters before a draw shows anything. setInfo swaps the label
 * and data arrays. Data values become screen heights through yCoord, which scales by the second y
 * label.
 */
package com.gartetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SleepChartView extends View {

    /**
     * Pixel origin of both axes; screen y grows downward, so points higher on the chart subtract
     * from yPoint.
     */
    private int xPoint = 0;
    private int yPoint = 0;

    /**
     * Pixel spacing between ticks; yScale is also the height of one y label step in yCoord.
     */
    private int xScale = 0;
    private int yScale = 0;

    private int xLength = 0;
    private int yLength = 0;

    /**
     * Tick counts. xScalNum indexes xLabel and data, and yScalNum indexes yLabel, so each must not
     * exceed the length of the arrays it indexes.
     */
    private int xScalNum = 0;
    private int yScalNum = 0;

    public String[] xLabel = new String[]{"11.4", "11.5", "11.6", "11.7", "11.8", "11.9", "11.10"};
    public String[] yLabel = new String[]{"0", "50", "100", "150", "200", "250"};


    public String[] data = new String[]{"15", "23", "10", "36", "45", "40", "32"};

    public String chartTitle = "";

    public SleepChartView(Context context) {
        super(context);
    }

    public SleepChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the caller's arrays by reference and does not request a redraw.
     */
    public void setInfo(String[] xLabel, String[] yLabel, String[] data, String title) {
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        this.data = data;
        this.chartTitle = title;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);        //调用父类的该函数

        System.out.println("***** onDraw *****in WalkingChartView *******");


        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);

        // 绘制坐标轴
        canvas.drawLine(xPoint, yPoint, xPoint + xLength, yPoint, paint);    // x轴

        for (int i = 0; i < xScalNum; i++) {
            System.out.println("^^^^^^ drawing X ^^^^^^^^");
            canvas.drawLine(xPoint + i * xScale, yPoint, xPoint + i * xScale, yPoint - 10, paint);    // 刻度

            canvas.drawText(xLabel[i], xPoint + i * xScale - 20, yPoint + 40, paint);                // 文字说明

            // A segment needs the previous value, so the first tick gets only its mark and label.
            if (i > 0) {
                // -999 表示数据无法解析，跳过该段连线
                if ((yCoord(data[(i - 1)]) != -999) && (yCoord(data[i]) != -999)) {

                    canvas.drawLine(xPoint + (i - 1) * xScale, yCoord(data[(i - 1)]), xPoint + (i * xScale), yCoord(data[i]), paint);
                }


            }
        }


        canvas.drawLine(xPoint + xLength, yPoint, xPoint + xLength - 12, yPoint - 6, paint);    // x箭头
        canvas.drawLine(xPoint + xLength, yPoint, xPoint + xLength - 12, yPoint + 6, paint);

        canvas.drawLine(xPoint, yPoint - yLength, xPoint, yPoint, paint);    // y轴

        for (int i = 0; i < yScalNum; i++) {

            System.out.println("^^^^^^ drawing Y ^^^^^^^");
            canvas.drawLine(xPoint, yPoint - i * yScale, xPoint + 10, yPoint - i * yScale, paint);    // 刻度
            canvas.drawText(yLabel[i], xPoint - 60, yPoint - i * yScale + 5, paint);                // 文字说明
        }
        canvas.drawLine(xPoint, yPoint - yLength, xPoint - 6, yPoint - yLength + 12, paint);    // y箭头
        canvas.drawLine(xPoint, yPoint - yLength, xPoint + 6, yPoint - yLength + 12, paint);
    }

    /**
     * Maps a data string to a screen y in which each yLabel[1] units rise yScale pixels, using
     * integer division. Example: yLabel[1] "50", yScale 40 and value 45 give 45 * 40 / 50 = 36, so
     * y = yPoint - 36. A non-numeric value, a non-numeric yLabel[1] or a zero yLabel[1] (division
     * by zero) all return -999.
     */
    private int yCoord(String str) {
        try {
            int value = Integer.parseInt(str);
            return yPoint - (value * yScale / Integer.parseInt(yLabel[1]));
        } catch (Exception e) {
            return -999;
        }
    }

    public void setxPoint(int xPoint) {
        this.xPoint = xPoint;
    }

    public void setyPoint(int yPoint) {
        this.yPoint = yPoint;
    }

    public void setxScale(int xScale) {
        this.xScale = xScale;
    }

    public void setyScale(int yScale) {
        this.yScale = yScale;
    }

    public void setxLength(int xLength) {
        this.xLength = xLength;
    }

    public void setxScalNum(int xScalNum) {
        this.xScalNum = xScalNum;
    }

    public void setyScalNum(int yScalNum) {
        this.yScalNum = yScalNum;
    }

    public void setyLength(int yLength) {
        this.yLength = yLength;
    }


}
