/*
 * A two-layer container that takes over an Activity's content. behind holds the inflated menu, and
 * above holds the original views and is shifted right with setTranslationX. offset is the live
 * slide position, and setOffset is the only place it changes. showing is the settled state that
 * layout and cancel return to. onInterceptTouchEvent takes over a gesture once it becomes a
 * horizontal drag toward the other state, and onTouchEvent follows the finger and snaps open or
 * closed on release.
 */
package com.evvator.webview.pad.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑菜单：behind 层放菜单，above 层放 Activity 原来的内容。
 * 打开时 above 右移 menuWidth（= 宽度 - behindOffset），露出下面的菜单。
 */
public class SlidingMenu extends ViewGroup {

    private final FrameLayout behind;
    private final FrameLayout above;
    private final Paint fadePaint = new Paint();
    /**
     * A move must exceed this many pixels to count as a drag, and a release within it counts as a
     * tap.
     */
    private final int touchSlop;

    private int mode;
    private int touchModeAbove;
    private int shadowWidth;
    private Drawable shadowDrawable;
    /**
     * Width in pixels of the content strip left visible when the menu is open.
     */
    private int behindOffset;
    private float fadeDegree;
    // JS 线程调用 setSlidingEnabled，只改这个标志
    private volatile boolean slidingEnabled = true;

    private int menuWidth;
    private float offset;       // above 当前右移距离 0..menuWidth
    private boolean showing;
    /**
     * Set once checkStartDrag accepts a move and cleared on up or cancel. While it is set,
     * onLayout leaves offset alone.
     */
    private boolean dragging;
    /**
     * Every drag position is computed as downOffset plus the x distance since ACTION_DOWN.
     */
    private float downX, downY, downOffset;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        fadePaint.setColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** 0 = 菜单在左边（只支持这一种） */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** 1 = 在内容任意位置拖动 */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** 把 Activity 的内容移到 above 层，自己放到 android.R.id.content 里 */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Always takes index 0, because each removal shifts the remaining children down.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        // 内容层用窗口背景，避免拖动时透出菜单
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        above.setBackground(a.getDrawable(0));
        a.recycle();
        // A view can have only one parent, so detaching first lets this be called again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        // Clears the previous layout so menus replace each other instead of stacking.
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu() {
        showing = true;
        // menuWidth is 0 before the first measure, but onLayout reapplies showing, so a call made
        // before layout still ends open.
        setOffset(menuWidth);
    }

    public void showContent() {
        showing = false;
        setOffset(0);
    }

    private void setOffset(float o) {
        // For example, with menuWidth 880 a drag to 950 gives 880 and a drag to -50 gives 0.
        offset = Math.max(0, Math.min(o, menuWidth));
        above.setTranslationX(offset);
        behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Width 1080 and behindOffset 200 give 880. A behindOffset wider than the view gives 0
        // rather than a negative width.
        menuWidth = Math.max(0, w - behindOffset);
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), hSpec);
        above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, menuWidth, b - t);
        above.layout(0, 0, r - l, b - t);
        // During a drag the finger owns offset; otherwise a relayout snaps to the settled state at
        // the current menuWidth.
        if (!dragging) {
            setOffset(showing ? menuWidth : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) {
            return;
        }
        int h = getHeight();
        // 菜单的暗色遮罩，越打开越淡
        int alpha = (int) (255 * fadeDegree * (1 - offset / menuWidth));
        if (alpha > 0) {
            fadePaint.setAlpha(alpha);
            canvas.drawRect(0, 0, offset, h, fadePaint);
        }
        // 内容左边缘的阴影
        if (shadowDrawable != null && shadowWidth > 0) {
            int left = (int) offset;
            // The shadow is placed just left of the content's moved edge, over the menu.
            shadowDrawable.setBounds(left - shadowWidth, 0, left, h);
            shadowDrawable.draw(canvas);
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    /** 水平拖动超过 touchSlop：关闭时向右，打开时向左 */
    private boolean checkStartDrag(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag needs to pass the slop, be more horizontal than vertical, and head toward the
        // other state. For example, while closed, dx -40 never starts a drag.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (showing ? dx < 0 : dx > 0)) {
            dragging = true;
            if (getParent() != null) {
                // Stops ancestors from taking over the gesture once the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Jumps straight to the finger, including the slop distance already travelled.
            setOffset(downOffset + dx);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // 打开时点在露出的内容条上，由自己处理（点击关闭）
                return showing && ev.getX() >= offset;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends the rest of the gesture here and a cancel to the child that
                // had it.
                return checkStartDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag already under way still finishes if sliding is switched off mid-gesture.
        if (!slidingEnabled && !dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkStartDrag(ev)) {
                    setOffset(downOffset + ev.getX() - downX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    setOffset(downOffset + ev.getX() - downX);
                    // Snaps at halfway: with menuWidth 880, a release at 500 opens and at 400
                    // closes.
                    if (offset > menuWidth / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (showing && downX >= offset && Math.abs(ev.getX() - downX) <= touchSlop) {
                    showContent();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setOffset(showing ? menuWidth : 0);
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming here.
        return true;
    }
}
