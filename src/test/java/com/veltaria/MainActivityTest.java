/*
 * Starts MainActivity under Robolectric and checks its first screen: the bottom navigation is
 * visible, the fragment container holds HomeFragment, and the side drawer's menu list shows eight
 * entries once it is opened.
 */
package com.veltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.veltaria.activity.MainActivity;
import com.veltaria.fragments.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsHomeBottomNavigationAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.bottomNavigationView).isShown());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flFragment) instanceof HomeFragment);
        // Opening without animation and then idling the main looper lets the drawer finish its
        // layout before rvMenu is checked for visibility and item count.
        activity.getFullView().openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        assertTrue(menu.isShown());
        assertEquals(8, menu.getAdapter().getItemCount());
    }
}
