/*
 * Holds its view through a WeakReference, so a presenter that outlives its screen does not keep
 * the view alive; callers check getView for null or call isViewAttached before use.
 */
package com.zalmevik.hiphone.webappbase.mvp;

import java.lang.ref.WeakReference;

/** Presenter holding its view weakly until detachView. */
public class BasePresenter<V> {
    private WeakReference<V> mViewRef;

    public BasePresenter(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            // Nulling the reference after clearing it lets getView return null through its own
            // null check.
            mViewRef = null;
        }
    }
}
