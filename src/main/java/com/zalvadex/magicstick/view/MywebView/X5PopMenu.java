/*
 * Plain LinearLayout subclass, constructible only from its package or subclasses.
 */
package com.zalvadex.magicstick.view.MywebView;

import android.content.Context;
import android.widget.LinearLayout;

public class X5PopMenu extends LinearLayout {

    protected X5PopMenu(Context context)
    {
        super(context);
    }
}
