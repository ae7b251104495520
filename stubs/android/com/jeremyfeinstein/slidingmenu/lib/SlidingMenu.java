/*
 * Stand-in for the SlidingMenu library, which no registry here serves: a small side menu.
 * attachToActivity moves the window's views into this one; the menu layouts go into a left and
 * a right panel of the behind width, each with its shadow strip, which showMenu,
 * showSecondaryMenu and showContent open and close. A swipe from a screen edge opens that
 * side's panel, and a tap beside an open panel closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    private final LinearLayout left;
    private final LinearLayout right;
    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private final View shadow;
    private final View secondaryShadow;
    private View content;
    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
        menu = new FrameLayout(context);
        secondaryMenu = new FrameLayout(context);
        shadow = new View(context);
        secondaryShadow = new View(context);
        left = side(Gravity.LEFT, menu, shadow);
        right = side(Gravity.RIGHT, secondaryShadow, secondaryMenu);
    }

    private LinearLayout side(int gravity, View first, View second) {
        LinearLayout side = new LinearLayout(getContext());
        side.addView(first, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        side.addView(second, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        side.setVisibility(GONE);
        addView(side, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return side;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Puts the window's views under the menus, so the whole window, toolbar included, sits
     * above them.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // In this stub slideStyle is ignored and the whole window is always moved, as with
        // SLIDING_WINDOW; the library instead moves only the content view when given
        // SLIDING_CONTENT.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        int width = getResources().getDimensionPixelSize(resId);
        shadow.getLayoutParams().width = width;
        secondaryShadow.getLayoutParams().width = width;
        requestLayout();
    }

    public void setBehindWidthRes(int resId) {
        int width = getResources().getDimensionPixelSize(resId);
        menu.getLayoutParams().width = width;
        secondaryMenu.getLayoutParams().width = width;
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow.setBackgroundResource(resId);
    }

    /**
     * How much the window dims while a menu is open, from 0 to 1.
     */
    public void setFadeDegree(float fadeDegree) {
        // In this stub the degree dims the content window; in the library it fades the menu behind
        // the content.
        this.fadeDegree = fadeDegree;
    }

    public void setMenu(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, menu, true);
    }

    public void setSecondaryMenu(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, secondaryMenu, true);
    }

    public void showMenu() {
        if (mode != RIGHT) {
            show(left);
        }
    }

    public void showSecondaryMenu() {
        if (mode != LEFT) {
            show(right);
        }
    }

    public void showContent() {
        show(null);
    }

    /**
     * In this stub panels appear and vanish at once and are drawn over the unmoved content. The
     * library instead slides the content aside with an animation to reveal the menu beneath it.
     */
    private void show(View side) {
        left.setVisibility(side == left ? VISIBLE : GONE);
        right.setVisibility(side == right ? VISIBLE : GONE);
        if (content != null) {
            content.setAlpha(side == null ? 1f : 1f - fadeDegree);
        }
    }

    public boolean isMenuShowing() {
        return left.getVisibility() == VISIBLE || isSecondaryMenuShowing();
    }

    public boolean isSecondaryMenuShowing() {
        return right.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = -1;
            if (isMenuShowing()) {
                View open = isSecondaryMenuShowing() ? right : left;
                if (x < open.getLeft() || x >= open.getRight()) {
                    showContent();
                    return true;
                }
            } else if (touchMode == TOUCHMODE_MARGIN) {
                downX = x;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && downX >= 0) {
            float margin = 24 * getResources().getDisplayMetrics().density;
            if (downX < margin && x - downX > margin) {
                downX = -1;
                showMenu();
                return true;
            }
            if (downX > getWidth() - margin && downX - x > margin) {
                downX = -1;
                showSecondaryMenu();
                return true;
            }
        }
        return false;
    }
}
