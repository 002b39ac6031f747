/*
 * Adds pull-to-refresh to a ScrollView whose single child holds a header (arrow, spinner and label
 * in a RelativeLayout) followed by the content view. At rest the view is scrolled to twice the
 * header height. Pulling above one header height flips the arrow, and releasing there parks the
 * header in view, shows the spinner and calls startRefresh. The caller must then call
 * completeRefresh, which shows the result and resets after 750 ms. onMeasure has to run before any
 * touch, scroll or completion handling, because it looks up the header views.
 */
package com.syvitra;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alravia.watch.R;

public class PullToRefresthLayout extends ScrollView {

    private boolean canRefresh;
    /**
     * Records whether the arrow points in the pull direction, so onScrollChanged animates only
     * when the threshold is crossed, not on every scroll step.
     */
    private boolean isDown = true;
    private boolean isRefreshing;

    private OnRefreshListener mOnRefreshListener;
    private int mHeaderHeight;
    private int mHeight;

    private ImageView iv;
    private ProgressBar pb;
    private TextView tv;
    private Handler mHandler = new Handler();

    public interface OnRefreshListener {
        public void preRefresh();

        public void startRefresh();

        public void completeRefresh(boolean isSucceed);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mOnRefreshListener = l;
    }

    public boolean getCanRefresh() {
        return canRefresh;
    }

    public void setCanRefresh(boolean c) {
        canRefresh = c;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public PullToRefresthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefresthLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup vg = (ViewGroup) getChildAt(0);
        // Child 0 of the inner group must be the header and child 1 the content. The view's own
        // size is set to the content's, so one content-sized window shows at a time.
        mHeaderHeight = vg.getChildAt(0).getMeasuredHeight();
        mHeight = vg.getChildAt(1).getMeasuredHeight();
        setMeasuredDimension(vg.getChildAt(1).getMeasuredWidth(), mHeight);

        RelativeLayout rl = (RelativeLayout) vg.getChildAt(0);
        iv = (ImageView) rl.getChildAt(0);
        pb = (ProgressBar) rl.getChildAt(1);
        tv = (TextView) rl.getChildAt(2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Sets the resting position: with a header height of 100, the view starts scrolled to
            // 200.
            scrollTo(0, mHeaderHeight * 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                if (canRefresh) {
                    if (!isRefreshing) {
                        // With a header height of 100 and rest at 200, a release at scrollY 150
                        // snaps back to 200. A release at 80, or at exactly 100, parks at 100 and
                        // starts a refresh.
                        if (getScrollY() > mHeaderHeight) {
                            smoothScrollTo(0, 2 * mHeaderHeight);
                        } else {
                            smoothScrollTo(0, mHeaderHeight);
                            isRefreshing = true;
                            pb.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.GONE);
                            ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", 180f, 0f);
                            oa.setDuration(200);
                            oa.start();
                            tv.setText(R.string.refreshing);
                            if (mOnRefreshListener != null) {
                                mOnRefreshListener.startRefresh();
                            }
                        }
                    } else {
                        // A release during a refresh keeps the header visible at one header height
                        // instead of returning to rest.
                        smoothScrollTo(0, mHeaderHeight);
                    }
                } else {
                    smoothScrollTo(0, 2 * mHeaderHeight);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mOnRefreshListener != null) {
                    // preRefresh fires on every move event, not once per gesture, and the event
                    // then falls through to normal scrolling.
                    mOnRefreshListener.preRefresh();
                }
            }
            // falls through to the default scrolling handling

            default:
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public void fling(int velocityY) {
        // Damps flings: a velocity of 8000 is passed on as 1000.
        super.fling(velocityY / 8);
    }
    /**
     * 操作完成时调用该方法，无论成功失败都必须调此方法，否则下拉刷新无法进行下去
     * @param isSucceed 只决定刷新UI时显示成功或失败
     */
    public void completeRefresh(final boolean isSucceed) {
        pb.setVisibility(View.GONE);
        if (isSucceed) {
            tv.setText(R.string.refresh_succeed);
        } else {
            tv.setText(R.string.refresh_failed);
        }
        // The listener's completeRefresh runs only after the 750 ms delay, once isRefreshing is
        // cleared and the scroll back to rest has begun.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isRefreshing = false;
                iv.setVisibility(View.VISIBLE);
                smoothScrollTo(0, 2 * mHeaderHeight);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.completeRefresh(isSucceed);
                }
            }
        }, 750);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!isRefreshing) {
            // While a refresh runs, the arrow and label are left alone. A scroll position exactly
            // at the header height changes neither.
            if (t < mHeaderHeight) {
                if (isDown) {
                    isDown = false;
                    ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", 0f, 180f);
                    oa.setDuration(200);
                    oa.start();
                    tv.setText(R.string.release_to_refresh);
                }
            } else if (t > mHeaderHeight) {
                if (!isDown) {
                    isDown = true;
                    ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", 180f, 0f);
                    oa.setDuration(200);
                    oa.start();
                    tv.setText(R.string.pull_to_refresh);
                }
            }
        }
    }
}
