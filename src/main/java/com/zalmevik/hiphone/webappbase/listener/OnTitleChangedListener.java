package com.zalmevik.hiphone.webappbase.listener;

/** Told the title of the page the web view shows. */
public interface OnTitleChangedListener {
    void onTitleChanged(String title);
}
