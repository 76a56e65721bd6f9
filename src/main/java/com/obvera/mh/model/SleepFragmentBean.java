/*
 * Wraps a list of StartEndStateBean items named fragment, with a toString that prints that list.
 */
package com.obvera.mh.model;

import java.util.List;

public class SleepFragmentBean{
    public List<StartEndStateBean> fragment;

    @Override
    public String toString() {
        return "SleepFragmentBean{" +
                "fragment=" + fragment +
                '}';
    }
}
