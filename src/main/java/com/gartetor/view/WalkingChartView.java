/*
 * Draws a line chart with value labels: dashed horizontal grid lines with y texts, x texts spaced
 * evenly across the width, and one point per value. Consecutive points are joined by straight
 * segments or cubic curves, and each point is marked with a ring and its scaled value. setData
 * must run before the first draw, since onDraw reads the lists and spacingHeight; onSizeChanged
 * fixes the plot height and left offset once. Inside onDraw, drawAllYLine must fill xList before
 * getPoints reads it, and getPoints maps each value through five height bands rather than one
 * linear scale.
 */
package com.gartetor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.gartetor.R;

import java.util.ArrayList;

public class WalkingChartView extends View {
    private Paint mPaint;    //画笔
    private ArrayList<String> xRawDatas;    //x轴数据
    private ArrayList<Double> yRawData;    //y轴数据
    private ArrayList<String> yRowDatas;    //y轴文字
    private Point[] mPoints;    //点集合
    private Resources res;
    private DisplayMetrics dm;
    private int maxValue;    //最大值
    private int averageValue;    //平均值
    /**
     * Straight segments by default; Curve switches onDraw to drawScrollLine.
     */
    private Linestyle mStyle = Linestyle.Line;    //图标类型（曲线和直线）
    /**
     * Plot height in pixels; zero means onSizeChanged derives it, while a value given through
     * setBheight before then is kept.
     */
    private int bheight = 0;    //图表高度
    private int blwidh;    //左侧偏移量
    /**
     * True until the first onSizeChanged; later size changes leave the measurements as they were.
     */
    private boolean isMeasure = true;    //是否需要初始化尺寸
    /**
     * marginTop is added in raw pixels to every y, whereas marginBottom is converted from dp.
     */
    private int marginTop = 20;
    private int marginBottom = 40;
    private int canvasHeight;    //画布高
    private int canvasWidth;    //画布宽
    private Context mContext;

    public WalkingChartView(Context context) {
        this(context, null);
    }

    public WalkingChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        res = mContext.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isMeasure) {
            // Example: a 600 px tall view at density 2 gets bheight 600 - 80 = 520 and blwidh 60.
            canvasHeight  = getHeight(); //画布高度
            canvasWidth = getWidth(); //画图宽度
            if (bheight == 0) {
                // marginBottom is in dp, like the x labels drawn below the chart.
                bheight = canvasHeight - dip2px(marginBottom);
            }
            blwidh = dip2px(30); //偏移量30 左边的空间用来画 y 轴数字
            isMeasure = false;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawAllXLine(canvas);    //画线
        drawAllYLine(canvas);    //画字
        // Points are rebuilt on every draw from the xList that drawAllYLine has just filled.
        mPoints = getPoints();  //点集合

        mPaint.setColor(res.getColor(R.color.logo));
        mPaint.setStrokeWidth(dip2px(2.5f));    //线宽
        mPaint.setStyle(Paint.Style.STROKE);    //画笔类型：空心
        if (mStyle == Linestyle.Curve)
            drawScrollLine(canvas);    //画曲线
        else
            drawLine(canvas);    //画折线

        // Each point gets a stroked ring of radius 6 with a white fill of radius 4 inside it, then
        // its value times 1000 truncated (the same scaling getPoints bands on), placed 10 px up
        // and left of the point.
        for (int i = 0; i < mPoints.length; i++) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(res.getColor(R.color.logo));
            canvas.drawCircle(mPoints[i].x, mPoints[i].y, 6, mPaint);    //画空心圆
            mPaint.setStyle(Paint.Style.FILL);    //充满
            mPaint.setColor(res.getColor(R.color.white));
            canvas.drawCircle(mPoints[i].x, mPoints[i].y, 4, mPaint);    //画实心圆
            mPaint.setTextSize(dip2px(10.5f));

            canvas.drawText("" + (int) (yRawData.get(i).doubleValue() * 1000), mPoints[i].x - 10, mPoints[i].y - 10, mPaint);    //画字

        }
    }

    /**
     * 绘制X轴的线，和Y轴的文字
     */

    private void drawAllXLine(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        // Draws spacingHeight + 1 lines (six after setData) at integer steps of bheight /
        // spacingHeight. With bheight 520 they sit 104 px apart, matching the fifths used by
        // getPoints. yRowDatas needs that many entries, bottom line first.
        for (int i = 0; i < spacingHeight + 1; i++) {
            Path path = new Path();
            // Only the bottom line starts at blwidh; the rest start 50 px further right, and all
            // of them end blwidh short of the right edge.
            if (i == 0) {
                path.moveTo(blwidh, bheight - bheight / spacingHeight * i + marginTop);
            } else {
                path.moveTo(blwidh + 50, bheight - bheight / spacingHeight * i + marginTop);
            }

            path.lineTo(canvasWidth - blwidh, bheight - bheight / spacingHeight * i + marginTop);
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1.0F));    //画虚线
            canvas.drawPath(path, paint);
            String rowDatas = yRowDatas.get(i);    //y轴文字
            // The text sits at half the left offset, with its baseline 10 px under its line.
            drawText(rowDatas, blwidh / 2, (bheight - bheight / spacingHeight * i) + marginTop + 10,canvas); //画字
        }
    }

    //画x轴的文字
    private ArrayList<Integer> xList = new ArrayList<Integer>();    //x轴分离点
    private int spacingHeight;

    private void drawAllYLine(Canvas canvas) {
        // Cleared first so xList holds exactly one entry per value on every redraw.
        xList.clear();
        //平均分，将点绘制在屏幕上
        for (int i = 0; i < yRawData.size(); i++) {
            // Integer step: canvasWidth 1080, blwidh 60 and 7 values give 1020 / 7 = 145, so x =
            // 60, 205, 350 and on. xRawDatas needs at least as many entries as yRawData.
            xList.add(blwidh + (canvasWidth - blwidh) / yRawData.size() * i); //x轴均分
            String rData = xRawDatas.get(i);
            // The x text baseline sits 26 dp plus 10 px below the plot bottom.
            drawText(rData, blwidh + ((canvasWidth - blwidh) / yRawData.size()) * i, bheight + dip2px(26) + 10, canvas);
        }

    }

    /**
     * 画曲线的方法
     */
    private void drawScrollLine(Canvas canvas) {
        Point lStartPoint = new Point();
        Point lEndPoint = new Point();
        int wth = 0;
        // One curve per adjacent pair, so fewer than two points draw nothing.
        for (int i = 0; i < mPoints.length - 1; i++) {
            Point startp = mPoints[i];
            Point endp = mPoints[i + 1];

            // 两个控制点取相邻两点的横向中点
            wth = (startp.x + endp.x) / 2;

            // With both controls on the mid x, the curve leaves and enters each point
            // horizontally: from (100, 300) to (250, 200) the controls are (175, 300) and (175,
            // 200).
            lStartPoint.y = startp.y;
            lStartPoint.x = wth;
            lEndPoint.y = endp.y;
            lEndPoint.x = wth;

            Path path = new Path();
            path.moveTo(startp.x, startp.y);
            path.cubicTo(lStartPoint.x, lStartPoint.y, lEndPoint.x, lEndPoint.y, endp.x, endp.y);
            canvas.drawPath(path, mPaint);
        }

    }


    /**
     * 画折线的方法
     */
    private void drawLine(Canvas canvas) {
        for (int i = 0; i < mPoints.length - 1; i++) {
            Point startp = mPoints[i];
            Point endp = mPoints[i + 1];
            canvas.drawLine(startp.x, startp.y, endp.x, endp.y, mPaint);

        }

    }

    /**
     * 画字的方法
     */
    private void drawText(String text, int x, int y,Canvas canvas) {
        // A new 12 dp white paint for each call, left aligned, so x is the text's left edge and y
        // its baseline.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(dip2px(12));
        p.setColor(res.getColor(R.color.color_white));
        p.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, p);
    }

    /**
     * 计算每个数据点的坐标，按数值区间分段映射到图表高度
     */
    private Point[] getPoints() {
        Point[] points = new Point[yRawData.size()];
        for (int i = 0; i < yRawData.size(); i++) {

            int yPoint = bheight  - (int) (bheight * ((yRawData.get(i))
					/maxValue));

            float yraw = (float) (yRawData.get(i) * 1000);

            System.out.println("yraw data:*_*" + String.valueOf(yraw));

            // The scaled value (data*1000) picks one of five bands, each filling a fifth of
            // bheight: under 1000, 1000-4999, 5000-9999, 10000-49999 and 50000-99999. For example,
            // 3000 gives temp 0.5, so it lands at 0.3 of a 500 px chart: y = 500 - 150 = 350.
            // Values above 99999 pin to the top. Zero and negatives keep the linear maxValue
            // mapping from above; each edge (999, 4999, ...) belongs to the band it ends.
            if (yraw > 0 && yraw <= 999) {
                yPoint = bheight - (int) (bheight * 0.2f * (yraw / 1000));
            } else if (yraw > 999 && yraw <= 4999) {
                float temp = (yraw - 1000) / 4000;
                yPoint = bheight - (int) (bheight * 0.2f + bheight * 0.2f * temp);
            } else if (yraw > 4999 && yraw <= 9999) {
                float temp = (yraw - 5000) / 5000;
                yPoint = bheight - (int) (bheight * 0.4f + bheight * 0.2f * temp);
            } else if (yraw > 9999 && yraw <= 49999) {
                float temp = (yraw - 10000) / 40000;
                yPoint = bheight - (int) (bheight * 0.6f + bheight * 0.2f * temp);
            } else if (yraw > 49999 && yraw <= 99999) {
                float temp = (yraw - 50000) / 50000;
                yPoint = bheight - (int) (bheight * 0.8f + bheight * 0.2f * temp);
            } else if(yraw>99999){
                yPoint = 0;
            }


            // Points sit 40 px right of the left edge of their x text and are shifted down by
            // marginTop, like the grid.
            points[i] = new Point((xList.get(i)+40), yPoint + marginTop );
        }

        return points;
    }


    /**
     * 设置x，y轴数据
     *
     * @param yRawData   图表中数据
     * @param xRawDatas  图表底部对应的值
     * @param yRowDatas  图表左边对应的值
     * @param maxValue   最大值
     * @param averageValue 平均值
     */

    public void setData(ArrayList<Double> yRawData, ArrayList<String> xRawDatas,
                        ArrayList<String> yRowDatas, int maxValue, int averageValue) {
        // Lists are kept by reference and nothing is redrawn here; spacingHeight is fixed at 5,
        // one grid step per value band.
        this.maxValue = maxValue;
        this.averageValue = averageValue;
        // Replaced by getPoints on every draw.
        mPoints = new Point[yRawData.size()];
        this.xRawDatas = xRawDatas;
        this.yRawData = yRawData;
        this.yRowDatas = yRowDatas;
        this.spacingHeight = 5;

    }

    /**
     * 设置图表中最大值
     */
    public void setTotalvalue(int tv) {
        maxValue = tv;
    }

    /**
     * 设置图表中平均值
     */
    public void setPjvalue(int pv) {
        averageValue = pv;
    }

    /**
     * 设置距离上端距离
     */
    public void setMargint(int margint) {
        this.marginTop = margint;
    }

    /**
     * 设置距离底部距离
     */
    public void setMarginb(int marginb) {
        // Takes effect only if set before the first onSizeChanged and while bheight is still 0.
        this.marginBottom = marginb;
    }

    /**
     * 直线或曲线显示
     */
    public void setMstyle(Linestyle linestyle) {
        mStyle = linestyle;
    }

    /**
     * A non-zero height set before the first onSizeChanged is kept instead of being derived; set
     * later, it replaces the derived one.
     */
    public void setBheight(int h) {
        bheight = h;
    }

    /**
     * Rounds to the nearest pixel for non-negative input: 30 dp at density 2.625 is 78.75 + 0.5 =
     * 79.25, giving 79.
     */
    private int dip2px(float dpValue) {
        final float scale = dm.density;
        return (int) (dpValue * scale + 0.5f);
    }

    private enum Linestyle {
        Line, Curve
    }

}
