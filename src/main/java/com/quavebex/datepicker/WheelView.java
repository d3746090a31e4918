/*
 * Draws a vertical wheel picker of text items on a canvas and reports the item that comes to rest
 * between two centre lines. Each item pairs a drawn label with an object returned by
 * getCenterItem. Dragging shifts the pixel offset scrollY directly; on release
 * checkStateAndPosition starts an OverScroller animation that springs back inside the bounds,
 * flings by swipe speed or snaps to the nearest row, and computeScroll copies the scroller
 * position back into scrollY. A separate touch listener polls the scroller every 50 ms after
 * release and notifies the listener once the position stops changing. Layout values are measured
 * during a draw while isStart is true, so new data changes the scroll bounds only after
 * notifyDataSetChanged.
 */
package com.quavebex.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;

public class WheelView extends View {

    private OverScroller mScroller;
    //配置
    private Paint paint, coverPaint;
    /**
     * Number of visible rows; init raises an even count by one so that a single row sits exactly
     * in the centre.
     */
    private int showSize = 5;
    private float textSize = 14;
    private boolean isCircle = false;
    /**
     * Multiplier on swipe speed, in pixels per millisecond, that sets how far a fling travels in
     * checkStateAndPosition.
     */
    private int rate = 200;
    private int textColor = Color.BLACK;
    private int lineColor = Color.GRAY;
    //运行数据
    public boolean isStart = true;
    //运行数据 如果index大于等于0 则下次会调整到这里
    private int cacheNowItem = -1, currentItem = -1;
    //计算结果
    private float scrollY = 0;
    /**
     * 延展高度
     */
    private int itemHeight, realHeight;
    /**
     * 滚动最大最小值
     */
    private int minScrollY, maxScrollY;
    /**
     * 中间被选中的Boarder
     */
    private float centerItemHeight, centerItemTop, centerItemBottom;
    /**
     * itemX
     */
    private int itemX, scrollX = 0;
    /**
     * 宽高
     */
    private int width, height;
    /**
     * 按下的时间
     */
    private long downTime;
    /**
     * Raw Y of the previous move event, so each move scrolls only by the distance since the last
     * one.
     */
    private float lastY;
    private float downY;
    /**
     * 项目数组
     */
    private ArrayList<HashBean> data;

    private Shader shader;

    /**
     * Item count kept in step with data by addData and clearData; getDataSize(true) resyncs it
     * from the list.
     */
    private int dataSize = 0;

    private int unitColor = Color.GRAY;

    /**
     * Appended after a space to every drawn label.
     */
    public String unit = "";

    private class HashBean {
        public String showStr;
        public Object backData;

        public HashBean(String showStr, Object backData) {
            this.showStr = showStr;
            this.backData = backData;
        }
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mScroller = new OverScroller(getContext());
        data = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.dp2px(getContext(), textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        coverPaint = new Paint();
        // Example: 4 becomes 5, giving two rows above and two below the centre.
        if (showSize % 2 == 0)
            showSize++;

        setOnTouchListener(new OnTouchListener() {
            private int mlastY = 0;
            // Message code that marks the polling message; only messages with this code are
            // handled.
            private int touchEventId = -9983761;

            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scrollerView = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // An unchanged scroller Y since the previous poll counts as the animation
                        // having stopped; otherwise the handler polls again in 50 ms and records
                        // the new Y.
                        if (mlastY == mScroller.getCurrY()) {

                            //判断是滚动动画停止中
                            if (mListener != null) {
                                mListener.onDidSelect(getCenterItem());
                            }
                        } else { // 说明手指混动屏幕后的惯性滚动还在运行

                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scrollerView), 50);
                            mlastY = mScroller.getCurrY();
                        }
                    }
                }
            };

            // Returning false lets the view's own onTouchEvent still handle every event; this
            // listener only starts polling on ACTION_UP.
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float y = event.getRawY();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // 延迟判断是否滚动后停止
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 50);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 添加项目
     *
     * @param showStr
     * @param backData
     */
    public void addData(String showStr, Object backData) {
        // Neither redraws nor re-measures; the scroll bounds follow the new count only after
        // isStart is set again.
        data.add(new HashBean(showStr, backData));
        dataSize++;
    }

    /**
     * 添加项目
     *
     * @param showStr
     */
    public void addData(String showStr) {
        // The label doubles as the object getCenterItem returns.
        addData(showStr, showStr);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // scrollY is left unchanged, so the wheel keeps its offset for the next data.
        data.clear();
        dataSize = 0;
    }

    /**
     * 设置是否循环
     *
     * @param isCircle
     */
    public void setCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }

    /**
     * 设置字体颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /**
     * 设置分割线颜色
     *
     * @param color
     */
    public void setLineColor(int color) {
        this.lineColor = color;
        invalidate();
    }

    /**
     * 设置字体大小 单位为dp
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint.setTextSize(DensityUtils.dp2px(getContext(), textSize));
        invalidate();
    }

    /**
     * 设置滚动速率
     *
     * @param rate
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public void notifyDataSetChanged() {
        isStart = true;
        invalidate();
    }

    /**
     * 用于一开始参数测量
     */
    private void measureData() {
        // Example: height 250 with no padding and showSize 5 gives itemHeight 50; with 10 items
        // realHeight is 500, minScrollY is -(500 - 3*50) = -350 (item 9 centred) and maxScrollY is
        // 2*50 = 100 (item 0 centred). The centre band then spans 100 to 150.
        if (isStart) {
            width = getWidth();
            itemX = width / 2;
            height = getHeight();
            itemHeight = (height - getPaddingTop() - getPaddingBottom()) / showSize;
            realHeight = dataSize * itemHeight;
            minScrollY = -(getRealHeight() - ((showSize + 1) / 2) * itemHeight);
            maxScrollY = ((showSize - 1) / 2) * itemHeight;

            centerItemHeight = itemHeight;
            centerItemTop = (height - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop()
                    - centerItemHeight / 2;
            centerItemBottom = (height - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop()
                    + centerItemHeight / 2;
            // The cover is opaque white at the top and bottom edges, fades to translucent white at
            // the centre lines, and its alpha-zero stops leave the band between the lines
            // unshaded.
            shader = new LinearGradient(0f, 0f, 0f, height, new int[]{Color.WHITE,
                    0xAAFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xAAFFFFFF, Color.WHITE,},
                    new float[]{0, centerItemTop / height, centerItemTop / height, centerItemBottom / height,
                            centerItemBottom / height, 1,},
                    Shader.TileMode.REPEAT);
            coverPaint.setShader(shader);
            isStart = false;
        }
    }

    @Override
    public void computeScroll() {
        // Each invalidate leads to another computeScroll, so scrollY follows the scroller until
        // its animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollY = mScroller.getCurrY();
            invalidate();
        }
        super.computeScroll();
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureData();
        // Runs after measureData because it needs itemHeight. Example: index 4, showSize 5,
        // itemHeight 50 gives scrollY -100, so item 2 is in the top row and item 4 in the centre.
        if (cacheNowItem >= 0) {
            scrollY = -(cacheNowItem - (showSize - 1) / 2) * itemHeight;
            cacheNowItem = -1;
        }

        // Index of the item in the top row; the division truncates toward zero, and showSize + 2
        // rows are drawn from it so partly visible rows at both edges are covered.
        int index = -(int) scrollY / itemHeight;

        paint.setColor(textColor);
        int i = 0;
        for (int j = index; j < index + this.showSize + 2; j++) {
            // 越界的数据只在循环模式下绘画
            float realItemY = i * itemHeight + scrollY % itemHeight;
            if (j >= 0 && j < dataSize)
                canvas.drawText(data.get(j).showStr + " " + unit, itemX,
                        getBaseLine(paint, realItemY, itemHeight), paint);
            else if (isCircle && dataSize > 0)
                canvas.drawText(data.get((j % dataSize + dataSize) % dataSize).showStr + " " + unit, itemX,
                        getBaseLine(paint, realItemY, itemHeight), paint);
            i++;
        }
        // The two lines mark the centre band, and the cover rectangle is drawn last so it fades
        // both the text and the lines.
        paint.setColor(lineColor);
        canvas.drawLine(getPaddingLeft(), centerItemTop, width - getPaddingRight(), centerItemTop, paint);
        canvas.drawLine(getPaddingLeft(), centerItemBottom, width - getPaddingRight(), centerItemBottom, paint);
        coverPaint.setShader(shader);
        canvas.drawRect(0, 0, width, height, coverPaint);
    }

    /**
     * 获取个数
     *
     * @return
     */
    public int getDataSize(boolean recount) {
        // Passing true resyncs the counter that drawing and selection use.
        if (recount)
            dataSize = data.size();
        return data.size();
    }

    /**
     * 设置中间数据索引
     *
     * @param index
     */
    public void setCenterItem(int index) {
        // An out-of-range index is ignored, but the view is still redrawn.
        if (index >= 0 && index < dataSize)
            cacheNowItem = index;

        invalidate();
    }

    /**
     * 设置中间数据 按显示文字搜索
     *
     * @param item
     */
    public void setCenterItem(String item) {
        // Takes the first item whose label matches; with no match nothing changes and no redraw is
        // requested.
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++)
            if (item.equals(data.get(i).showStr)) {
                cacheNowItem = i;
                invalidate();
                return;
            }
    }

    /**
     * 获取列表当前选中的index
     *
     * @return
     */
    public int getCurrentIndex() {
        // This snaps scrollY to the nearest item boundary and writes it back to the field. With
        // itemHeight 40, -95 becomes -80 and -110 becomes -120. Before the first draw there is no
        // item height yet, and scrollY is still 0, which puts the first item in the top row.
        int offset = itemHeight == 0 ? 0 : (int) this.scrollY % itemHeight;

        if (Math.abs(offset) > itemHeight / 2)
            if (scrollY < 0)
                scrollY = scrollY - itemHeight - offset;
            else
                scrollY = scrollY + itemHeight - offset;
        else
            scrollY = scrollY - offset;

        // The index is the top row index plus the rows above center, or a centre item set since the
        // last draw, which the next draw shows. A circular wheel scrolls past the bounds, so its
        // index wraps round the data as onDraw does; otherwise past either bound the result is
        // clamped to the first or last index. The bounds are taken from dataSize, as minScrollY and
        // maxScrollY are only measured again at the next draw after new data.
        int index = cacheNowItem >= 0 ? cacheNowItem
                : itemHeight == 0 ? (showSize - 1) / 2 : (int) (-scrollY / itemHeight + (showSize - 1) / 2);
        if (isCircle && dataSize > 0)
            return (index % dataSize + dataSize) % dataSize;
        return index > dataSize - 1 ? dataSize - 1
                : (index < 0 ? 0 : index);
    }

    /**
     * 获取选择结果
     *
     * @return
     */
    public Object getCenterItem() {
        // Because getCurrentIndex keeps the index within range for non-empty data, only the empty
        // case needs the null result.
        int index = getCurrentIndex();

        return dataSize > 0 ? data.get(index).backData : null;
    }

    /**
     * Returning true keeps the move and up events coming to this view. Down records the time and
     * position the fling test in checkStateAndPosition measures against.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                pretendScrollY(y - lastY);
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                checkStateAndPosition();
                invalidate();
                break;
        }
        return true;
    }


    /**
     * 获取实际高度
     *
     * @return
     */
    private int getRealHeight() {
        // Computed on demand when measureData has not yet set it.
        if (realHeight == 0)
            realHeight = dataSize * itemHeight;
        return realHeight;
    }

    /**
     * 检查状态判断是纠正还是滚动
     */
    private void checkStateAndPosition() {

        // Outside the non-circular bounds the wheel springs back over 400 ms; the two targets work
        // out to minScrollY and maxScrollY.
        if (!isCircle
                && (scrollY < -(getRealHeight() - ((showSize + 1) / 2) * itemHeight))) {
            /*
             * 判断是否已经超出底部限制
             */
            mScroller.startScroll(0, (int) scrollY, 0,
                    (showSize + 1) / 2 * itemHeight - getRealHeight()
                            - (int) scrollY, 400);
        } else if (!isCircle && (scrollY > (showSize - 1) / 2 * itemHeight)) {
            /*
             * 判断是否已经超出顶部限制
             */
            mScroller.startScroll(0, (int) scrollY, 0,
                    (showSize - 1) / 2 * itemHeight - (int) scrollY, 400);
        } else {
            /*
             * 检查当前手指动作是否超出某个阈值
             */
            long timeChange = System.currentTimeMillis() - downTime;
            // A fling needs a gesture of at most 250 ms that moved at least half a row. Example:
            // scrollY -100, rate 200, a 150 px upward swipe in 150 ms gives -100 + 200 * -1 =
            // -300, already a whole row multiple, which is then clamped to the bounds if the wheel
            // is not circular.
            if (timeChange <= 250
                    && Math.abs(lastY - downY) >= itemHeight / 2) {
                //正在滚动判断
                int springboardY = (int) (scrollY + rate * (lastY - downY)
                        / timeChange)
                        / itemHeight * itemHeight;
                if (!isCircle && springboardY < minScrollY)
                    springboardY = minScrollY;
                else if (!isCircle && springboardY > maxScrollY)
                    springboardY = maxScrollY;
                mScroller.startScroll(0, (int) scrollY, 0,
                        (int) (springboardY - scrollY), 400);
            } else {
                /*
                 * 就是当手指松开后的滚动动画
                 */
                int i = (int) scrollY % itemHeight;
                if (Math.abs(i) > itemHeight / 2)
                    if (scrollY < 0)
                        mScroller.startScroll(0, (int) scrollY, 0, -itemHeight
                                - i);
                    else
                        mScroller.startScroll(0, (int) scrollY, 0, itemHeight
                                - i);
                else
                    mScroller.startScroll(0, (int) scrollY, 0, -i);
            }
        }
    }

    /**
     * Called from the polling handler once the scroll animation has stopped.
     */
    OnDidSelectListener mListener = null;

    // ---------事件接口-------
    public interface OnDidSelectListener {
        void onDidSelect(Object obj);
    }

    public void setOnDidSelectListener(OnDidSelectListener li) {
        this.mListener = li;
    }

    // ------滚动事件--------------//

    private void pretendScrollY(float distanceY) {
        // No bounds are applied while dragging; overscroll is corrected on release.
        scrollY += distanceY;
        invalidate();
    }

    /**
     * @paint 画笔
     * @drawCenterY 所需绘画项目中心Y
     * @drawItemHeight 项目高度
     */
    private float getBaseLine(Paint p, float drawCenterY, float drawItemHeight) {
        // Returns top + height/2 - (fm.top + fm.bottom)/2, which centres the glyphs vertically in
        // a row whose top edge is drawCenterY.
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        return (drawCenterY * 2 + drawItemHeight - fontMetrics.bottom - fontMetrics.top) / 2;
    }

    private float getBaseLine(int i) {
        return getBaseLine(this.paint, i * itemHeight, itemHeight);
    }
}
