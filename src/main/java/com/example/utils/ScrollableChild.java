/*
 * Declares one check a container can ask a child: whether it can scroll by dx.
 */
package com.example.utils;

public interface ScrollableChild {
    boolean canScroll(int dx);
}
