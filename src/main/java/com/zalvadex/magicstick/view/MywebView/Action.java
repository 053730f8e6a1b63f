/*
 * Abstract command whose subclasses supply the work in execute().
 */
package com.zalvadex.magicstick.view.MywebView;

public abstract class Action {
    public abstract void execute();
}
