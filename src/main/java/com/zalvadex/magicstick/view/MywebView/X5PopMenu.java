package com.zalvadex.magicstick.view.MywebView;

import android.widget.LinearLayout;

public class X5PopMenu extends LinearLayout {

    /**
     * The constructor is protected, so only subclasses and classes in this package can create it.
     */
    protected X5PopMenu()
    {
        super(null);
    }
}
