/*
 * Declares a presenter contract with a single no-argument start operation.
 */
package com.valterel.bases;

public interface BasePresenter {

    void start();

}
