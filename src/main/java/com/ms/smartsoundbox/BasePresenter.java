/*
 * Presenter contract whose start hook defaults to doing nothing when not overridden.
 */
package com.ms.smartsoundbox;

public interface BasePresenter {
    default void start(){

    }
}
