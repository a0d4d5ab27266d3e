/*
 * A vertical layout that scrolls its own content, from a downward pull bounded by 50 dp up to the
 * scroll at which its TabLayout reaches the top. While it scrolls it resizes its ViewPager by the
 * same amount so the pager fills the space the scroll frees. onLayout finds the TabLayout and
 * ViewPager children and onWindowFocusChanged records the tab's offset and the fling limits; both
 * must have run before the first touch, since every touch path uses them. dispatchTouchEvent
 * records the DOWN position, onInterceptTouchEvent takes MOVEs while the scroll is in range, and
 * onTouchEvent scrolls, snaps back on UP and starts a fling that computeScroll plays out.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralmenia.linglong.utils.AppUtils;

public class ScrollLinearLayout extends LinearLayout {

    /**
     * In dp, and converted to pixels with AppUtils.dpToPx on every use.
     */
    private static final int pull_max_position = 50;
    private TabLayout tabLayout;
    /**
     * The tab's top inside this layout, used as the largest scroll: scrolling by this much brings
     * the tab to the top edge.
     */
    private int tabTop;
    private int dataIndex;
    private ViewPager viewPager;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Raw screen Y of the last point that caused a scroll; set on DOWN in dispatchTouchEvent.
     */
    private int lastTouchY;

    public ScrollLinearLayout(Context context) {
        this(context, null);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        scroller = new OverScroller(getContext());
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public void setData(int index){
        this.dataIndex = index;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TabLayout)
                tabLayout = (TabLayout) childAt;
            if (childAt instanceof ViewPager) {
                viewPager = (ViewPager) childAt;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on both gaining and losing focus, and reads the tab's position from the latest
        // layout.
        tabTop = tabLayout.getTop();

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] location = new int[2];
        tabLayout.getLocationOnScreen(location);
        int x1 = location[0];
        int y1 = location[1];

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set before any child or this view handles the DOWN, so onTouchEvent has a start
                // point even for a gesture it only takes over at a MOVE.
                lastTouchY = (int) ev.getRawY();
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptFlag = true;
        int pullMaxPx = AppUtils.dpToPx(getContext(), pull_max_position);
        int[] location = new int[2];
        tabLayout.getLocationOnScreen(location);
        int x1 = location[0];
        int y1 = location[1];
        float scrollY = getScrollY();
        AppUtils.logDebug("郁闷啊啊啊","onInterceptTouchEvent   scrollY=="+scrollY);
        switch (ev.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // For example, at density 2 the pull limit is 100 px; with tabTop 300, MOVEs are
                // taken while scrollY is from -100 to 299 and left to the children otherwise.
                if (scrollY >= -pullMaxPx && scrollY < tabTop) {
                    AppUtils.logDebug("郁闷啊啊啊", "onInterceptTouchEvent MOVE MOVE MOVE  +true+true+true+true");
                    interceptFlag = true;
                } else {
                    AppUtils.logDebug("郁闷啊啊啊", "onInterceptTouchEvent MOVE  MOVE  MOVE  +false+false+false+false");
                    interceptFlag = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // DOWN is left to the children, so a tap on a tab or a page reaches them. Once a
                // MOVE is taken above, onTouchEvent sees the gesture without its DOWN, so the
                // tracker starts here.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                AppUtils.logDebug("郁闷啊啊啊", "onInterceptTouchEvent ACTION_DOWN  +false+false+false+false");
                interceptFlag = false;
                break;
            default:
                // UP, CANCEL and other actions keep LinearLayout's own interception result.
                interceptFlag = super.onInterceptTouchEvent(ev);
                break;
        }
        return interceptFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean eventFlag = false;

        int pullMaxPx = AppUtils.dpToPx(getContext(), pull_max_position);
        int[] location = new int[2];
        tabLayout.getLocationOnScreen(location);
        int y1 = location[1];
        float scrollY = getScrollY();
        AppUtils.logDebug("郁闷死了", "scrollY==" + scrollY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                // Returning true claims the rest of the gesture; past the pull limit the DOWN is
                // refused.
                if (scrollY < -pullMaxPx) break;
                eventFlag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                int newTouchY = (int) event.getRawY();
                // Negative when the finger moves up. The range checks use scrollY from before this
                // move, so one move can carry the scroll past tabTop or the pull limit, and UP
                // corrects this.
                int directionY = newTouchY - lastTouchY;
                if (directionY<0&&scrollY<tabTop){
                    // A finger moving up 20 px scrolls the content up 20 and makes the pager 20 px
                    // taller.
                    scrollBy(0,-directionY);
                    int viewpagerHeight = viewPager.getMeasuredHeight();
                    viewPager.getLayoutParams().height = viewpagerHeight-directionY;
                    viewPager.requestLayout();
                    eventFlag=true;
                    // Updated only when the content moved, so a move that was refused still counts
                    // in the next delta.
                    lastTouchY = newTouchY;
                    break;
                }else if (directionY>0 && scrollY>=-pullMaxPx){
                    scrollBy(0,-directionY);
                    int viewpagerHeight = viewPager.getMeasuredHeight();
                    viewPager.getLayoutParams().height = viewpagerHeight-directionY;
                    viewPager.requestLayout();
                    eventFlag=true;
                    lastTouchY = newTouchY;
                    break;
                }else{
                    break;
                }
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(event);
                AppUtils.logDebug("郁闷死了", "upupup  scrollY==" + scrollY);
                // A pull above the top snaps to scrollY 3 and the pager grows to match: from -40
                // the pager gains 43 px.
                if (scrollY<0){
                    scrollTo(0,3);
                    int viewpagerHeight = viewPager.getMeasuredHeight();
                    viewPager.getLayoutParams().height = (int) (viewpagerHeight+(3-scrollY));
                    viewPager.requestLayout();
                }
                // Past the tab, the scroll is clamped back to tabTop.
                if (scrollY>tabTop){
                    scrollTo(0,tabTop);
                }
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float yVelocity = velocityTracker.getYVelocity();

                // The finger's velocity is negated into scroll velocity, and the fling starts from
                // the corrected scroll with y kept between 0 and tabTop.
                scroller.fling(0,getScrollY(),0,(int)-yVelocity,0,getMeasuredHeight(),0,tabTop);
                break;
        }
        if (!eventFlag){
            AppUtils.logDebug("郁闷死了","return false  scrollY=="+scrollY);
        }
        return eventFlag;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()){
            // Measured before scrollTo so the pager grows or shrinks by exactly this frame's step.
            int scrolled = scroller.getCurrY() - getScrollY();
            scrollTo(scroller.getCurrX(),scroller.getCurrY());

            int viewpagerHeight = viewPager.getMeasuredHeight();
            viewPager.getLayoutParams().height = viewpagerHeight + scrolled;
            viewPager.requestLayout();
            // Requests another frame so computeScroll runs again until the fling ends.
            postInvalidate();
        }
        super.computeScroll();
    }
}
