/*
 * Receives live horizontal swipe offsets, the direction of a finished swipe, and the end of the
 * swipe.
 */
package com.jalvebex.miroro.lite.view.main.widget;

public interface SwipeListener
{

    void onSwipingLeft(float dx);

    void onSwipingRight(float dx);

    void onSwipedLeft();

    void onSwipedRight();

    void onSwipeCleared();

}
