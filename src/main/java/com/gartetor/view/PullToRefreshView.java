package com.gartetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

/**
 * Vertical LinearLayout with a hidden header above its children. Pulling the content down while
 * it is scrolled to its top reveals the header; releasing it once fully shown starts a refresh
 * and calls OnHeaderRefreshListener.beginToRefresh. headerRefreshCompleted hides it again.
 */
public class PullToRefreshView extends LinearLayout {
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private View mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private int mState = STATE_PULL;
    private int mTouchSlop;
    private float mDownY;
    private boolean mDragging;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderText = mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        mHeaderHeight = mHeaderView.getLayoutParams().height;
        // The header goes first, so the children from a layout follow it.
        addView(mHeaderView, 0);
        setHeaderTopMargin(-mHeaderHeight);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /**
     * Ends a refresh and hides the header. Safe to call when no refresh is running.
     */
    public void headerRefreshCompleted() {
        setState(STATE_PULL);
        setHeaderTopMargin(-mHeaderHeight);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    private void setState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_REFRESHING)
            mHeaderText.setText(R.string.view_refreshing);
        else if (state == STATE_RELEASE)
            mHeaderText.setText(R.string.view_release_to_refresh);
        else
            mHeaderText.setText(R.string.view_pull_to_refresh);
    }

    /** True when the first child after the header can still scroll up. */
    private boolean contentCanScrollUp() {
        return getChildCount() > 1 && getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING)
            return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop && !contentCanScrollUp()) {
                    mDownY = ev.getY();
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches no child took still start a pull.
                mDownY = event.getY();
                mDragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging)
                    return false;
                // The header follows at half the finger's travel.
                int pulled = (int) Math.max(0, (event.getY() - mDownY) / 2);
                setHeaderTopMargin(pulled - mHeaderHeight);
                setState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == STATE_RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
                    setState(STATE_REFRESHING);
                    setHeaderTopMargin(0);
                    if (mOnHeaderRefreshListener != null)
                        mOnHeaderRefreshListener.beginToRefresh(this);
                } else {
                    headerRefreshCompleted();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnHeaderRefreshListener {
        /** The header was pulled far enough and released; call headerRefreshCompleted when done. */
        void beginToRefresh(PullToRefreshView view);
    }
}
