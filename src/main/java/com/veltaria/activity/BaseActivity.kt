package com.veltaria.activity

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.veltaria.R

open class BaseActivity : AppCompatActivity() {
    lateinit var fullView : DrawerLayout

    // Places the given layout inside the content frame of the shared drawer layout
    override fun setContentView(layoutResID:Int) {
        fullView = layoutInflater.inflate(R.layout.activity_base, null) as DrawerLayout
        val activityContainer: FrameLayout = fullView.findViewById(R.id.activity_content)
        layoutInflater.inflate(layoutResID, activityContainer, true)
        // This calls the View overload, not this override, so it does not recurse. The inflated
        // layout sits inside the activity_content frame.
        setContentView(fullView)
    }
}
