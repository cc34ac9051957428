/*
 * Callback pair fired when an animation starts and when it ends.
 */
package com.veltaria.interfaces;

public interface SmallBangListener {
    void onAnimationStart();


    void onAnimationEnd();
}
