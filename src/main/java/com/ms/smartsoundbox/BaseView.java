/*
 * View contract that receives the presenter of type T driving it.
 */
package com.ms.smartsoundbox;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
