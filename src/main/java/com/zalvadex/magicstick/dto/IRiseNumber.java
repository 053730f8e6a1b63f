/*
 * Contract for an object that is given a number, a duration and an end listener, then started.
 */
package com.zalvadex.magicstick.dto;

import com.zalvadex.magicstick.view.RiseNumberTextView;

public interface IRiseNumber {

    void start();

    void withNumber(float number);

    void withNumber(int number);

    void setDuration(long duration);

    void setOnEndListener(RiseNumberTextView.EndListener callback);
}
