// Stand-in for MorphBottomNavigationView: Material's BottomNavigationView without the morphing shape.
package com.tbuonomo.morphbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MorphBottomNavigationView extends BottomNavigationView {
    public MorphBottomNavigationView(Context context) {
        super(context);
    }

    public MorphBottomNavigationView(Context context, AttributeSet attrs) {
        // The library's own morph-shape attributes are ignored here.
        super(context, attrs);
    }

    public MorphBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
