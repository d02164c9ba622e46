package fun.tgs.music.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content, and a panel that slides up over it. Collapsed, only
 * the panel's top strip shows, below the content. Dragging the panel moves it; let go, it goes on
 * in the drag's direction to the anchor point or to the end. A tap on the strip opens a collapsed
 * panel to the anchor point and closes an open one. A panel that is GONE stays hidden until
 * showPane().
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Height of the strip shown while collapsed, and of the shadow above the panel, in dp.
     */
    private static final int PANEL_HEIGHT = 68;
    /**
     * Converted to pixels in the constructor, like PANEL_HEIGHT.
     */
    private static final int SHADOW_HEIGHT = 4;

    /**
     * Time between two steps of a settling slide, in ms; each step covers half of the way left.
     */
    private static final int STEP_DELAY = 16;

    /**
     * SLIDING covers both a drag and a settle in progress, so isAnchored and isExpanded are false
     * during either.
     */
    private static final int COLLAPSED = 0;
    private static final int ANCHORED = 1;
    private static final int EXPANDED = 2;
    private static final int SLIDING = 3;

    private final int mPanelHeight;
    private final int mShadowHeight;
    private final int mTouchSlop;

    private Drawable mShadowDrawable;
    private PanelSlideListener mPanelSlideListener;

    /**
     * Open share of the slide range where the panel can rest between the ends; 1 for none.
     */
    private float mAnchorPoint = 1f;

    /**
     * How far the panel is open: 0 collapsed, 1 expanded.
     */
    private float mSlideOffset;
    /**
     * Where the running settle ends; written only by slideTo.
     */
    private float mTargetOffset;
    private int mState = COLLAPSED;

    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mIsDragging;

    /**
     * Each step halves what is left. Over a 1000 px range from 0 to 1, about nine steps pass
     * before under 2 px remain, roughly 150 ms. A zero range snaps at once.
     */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            float left = mTargetOffset - mSlideOffset;
            // The last step snaps to the exact target, so onSettled sees exactly 0 or 1.
            if (Math.abs(left * getSlideRange()) < 2) {
                setSlideOffset(mTargetOffset);
                onSettled();
            } else {
                setSlideOffset(mSlideOffset + left / 2);
                postDelayed(this, STEP_DELAY);
            }
        }
    };

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to pixels, rounded: 68 dp at density 2.0 gives 136 px.
        mPanelHeight = (int) (PANEL_HEIGHT * density + 0.5f);
        mShadowHeight = (int) (SHADOW_HEIGHT * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isAnchored() {
        return mState == ANCHORED;
    }

    public boolean isExpanded() {
        return mState == EXPANDED;
    }

    /**
     * @param anchorPoint open share of the slide range, between 0 and 1
     */
    public void setAnchorPoint(float anchorPoint) {
        mAnchorPoint = anchorPoint;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * @param drawable drawn across the top edge of the panel
     */
    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        invalidate();
    }

    /**
     * Shows a hidden panel, collapsed unless it was left open.
     */
    public void showPane() {
        // Only visibility changes; the slide offset is kept. The next measure gives the content
        // its height minus the strip again.
        getPanel().setVisibility(VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the shadow lies over the content just above the panel's top
        // edge.
        if (mShadowDrawable != null && isPanelShown()) {
            int top = getPanel().getTop();
            mShadowDrawable.setBounds(0, top - mShadowHeight, getWidth(), top);
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A clickable panel keeps taps from the content under it.
        getPanel().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPanelShown()) {
            return false;
        }
        // A down is only recorded and never intercepted, so children on the panel still get taps.
        // Once a move starts a drag, true takes the rest of the gesture from them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkDragStart(ev);
        }
        return mIsDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        // The content is laid out at its measured height from the top.
        content.layout(0, 0, r - l, content.getMeasuredHeight());
        View panel = getPanel();
        if (panel != null) {
            // The panel's position comes from the slide offset, so a relayout leaves it where it
            // was slid.
            int top = getPanelTop();
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        getChildAt(0).measure(widthSpec, MeasureSpec.makeMeasureSpec(
                isPanelShown() ? height - mPanelHeight : height, MeasureSpec.EXACTLY));
        if (getPanel() != null) {
            getPanel().measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Gets the presses that no child took, and the rest of a drag once it has started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPanelShown()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Only a press at or below the panel's top takes the gesture; false above it lets
                // the rest go elsewhere.
                return mDownY >= getPanel().getTop();
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mIsDragging) {
                    // Moving the finger up opens the panel: on a 1000 px range, 250 px up from
                    // offset 0 gives 0.25.
                    setSlideOffset(mDownOffset + (mDownY - ev.getY()) / getSlideRange());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // An offset that has not changed counts as a move down.
                    boolean up = mSlideOffset > mDownOffset;
                    // Up and still below the anchor, or down and still above it, goes to the
                    // anchor; otherwise it goes to the end in the drag's direction. With the
                    // anchor at 1, up always ends expanded and down collapsed.
                    boolean toAnchor = up ? mSlideOffset < mAnchorPoint : mSlideOffset > mAnchorPoint;
                    slideTo(toAnchor ? mAnchorPoint : up ? 1f : 0f);
                } else {
                    // A press that never became a drag is a tap; onTap checks that it began on the
                    // strip.
                    onTap();
                }
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    // A cancelled drag goes back to where the press began.
                    slideTo(mDownOffset);
                }
                mIsDragging = false;
                break;
        }
        return true;
    }

    /**
     * A vertical move on the panel past the touch slop starts a drag.
     */
    private void checkDragStart(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - mDownY);
        // The press must start on the panel and move vertically past the slop, more up or down
        // than sideways. Sideways moves stay with the children.
        if (!mIsDragging && mDownY >= getPanel().getTop() && dy > mTouchSlop
                && dy > Math.abs(ev.getX() - mDownX)) {
            mIsDragging = true;
            // Stops a running settle so it does not fight the finger.
            removeCallbacks(mSettle);
            mState = SLIDING;
        }
    }

    private View getPanel() {
        return getChildAt(1);
    }

    private int getPanelTop() {
        // On a 1000 px range, offset 0.25 puts the top at 750 and offset 1 at 0.
        return (int) (getSlideRange() * (1 - mSlideOffset));
    }

    private int getSlideRange() {
        // Zero before the first measure.
        return getMeasuredHeight() - mPanelHeight;
    }

    private boolean isPanelShown() {
        return getPanel() != null && getPanel().getVisibility() != GONE;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mSlideOffset;
    }

    private void onSettled() {
        // Exact comparison relies on the settle's final snap. An anchor of 0 or 1 reports
        // collapsed or expanded, never anchored.
        if (mSlideOffset == 0f) {
            mState = COLLAPSED;
        } else if (mSlideOffset == 1f) {
            mState = EXPANDED;
        } else {
            mState = ANCHORED;
        }
        if (mPanelSlideListener != null) {
            if (mState == COLLAPSED) {
                mPanelSlideListener.onPanelCollapsed(getPanel());
            } else if (mState == EXPANDED) {
                mPanelSlideListener.onPanelExpanded(getPanel());
            } else {
                mPanelSlideListener.onPanelAnchored(getPanel());
            }
        }
    }

    /**
     * A tap that began on the strip opens a collapsed panel and closes an open one.
     */
    private void onTap() {
        int top = getPanel().getTop();
        if (mDownY >= top && mDownY < top + mPanelHeight) {
            // Any state other than COLLAPSED closes, including a settle still in progress.
            slideTo(mState == COLLAPSED ? mAnchorPoint : 0f);
        }
    }

    private void setSlideOffset(float offset) {
        // Clamped, so a drag past either end stops there.
        mSlideOffset = Math.max(0f, Math.min(1f, offset));
        View panel = getPanel();
        // offsetTopAndBottom moves by a difference, so the distance to the new top is passed; no
        // relayout is needed.
        panel.offsetTopAndBottom(getPanelTop() - panel.getTop());
        invalidate();
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
        }
    }

    private void slideTo(float offset) {
        mTargetOffset = offset;
        mState = SLIDING;
        // Drops any settle in flight, so only one runs at a time.
        removeCallbacks(mSettle);
        post(mSettle);
    }

    /**
     * Told of the panel's moves, and where it comes to rest.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }
}
