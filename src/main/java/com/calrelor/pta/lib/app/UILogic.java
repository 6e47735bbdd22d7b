/*
 * Pairs a screen object with its view holder in two public fields, so display logic can live
 * outside the Activity and be reused.
 */
package com.calrelor.pta.lib.app;

import java.lang.ref.WeakReference;

/**
 * <li>简单封装，用于管理Activity UI展示逻辑，避免Activity臃肿，同时便于重用
 * 
 */
public class UILogic<T, V> {
    public T mActivity;
    public V mViewHolder;

    public UILogic(T ctx, V viewHolder) {
        mActivity = new WeakReference<T>(ctx).get();
        mViewHolder = viewHolder;
    }
}
