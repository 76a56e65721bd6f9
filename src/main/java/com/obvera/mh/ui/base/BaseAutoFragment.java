/*
 * Fragment base whose subclasses must accept a data object of type T through setData.
 */
package com.obvera.mh.ui.base;

public abstract class BaseAutoFragment<T> extends BaseFragment {
    public abstract void setData(T data);
}
