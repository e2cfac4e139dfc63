/*
 * Declares a view contract that receives its presenter, typed by T, through setPresenter.
 */
package com.valterel.bases;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
