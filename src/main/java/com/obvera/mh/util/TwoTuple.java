package com.obvera.mh.util;

/**
 * Two values kept together, e.g. as a view tag. The fields may be reassigned.
 */
public class TwoTuple<A, B> {
    public A first;
    public B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
