/*
 * Adds a vertical-scroll hook to WebView. Each scroll change is forwarded with its new horizontal
 * and vertical offsets to at most one callback, and setting a new callback replaces the old one.
 * computeScrollY only sets a flag; once set, scrollYIsComputed returns true and getComputedScrollY
 * returns the current getScrollY value.
 */
package com.talvalor.app.ui.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView
  extends WebView
{
  public CustomWebView(Context context)
  {
    super(context);
  }

  public CustomWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  private OnScrollChangedCallback mOnScrollChangedCallback;

  @Override
  protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
  {
    super.onScrollChanged(l, t, oldl, oldt);
    // Scrolling still works when no callback is set; there is just no notification.
    if(mOnScrollChangedCallback != null)
      mOnScrollChangedCallback.onScroll(l, t);
  }

  public OnScrollChangedCallback getOnScrollChangedCallback() { return mOnScrollChangedCallback; }
  public void setOnScrollChangedCallback(final OnScrollChangedCallback listener) { this.mOnScrollChangedCallback = listener; }

  public static interface OnScrollChangedCallback
  {
    public void onScroll(int l, int t);
  }

  public int getListHeight(){
    return this.getContentHeight();
  }

  private boolean scrollIsComputed = false;

  public void computeScrollY(){
    scrollIsComputed = true;
  }

  public boolean scrollYIsComputed(){
    return scrollIsComputed;
  }

  public int getComputedScrollY(){
    return this.getScrollY();
  }

}
