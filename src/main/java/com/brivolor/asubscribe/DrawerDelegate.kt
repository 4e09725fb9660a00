/*
 * Builds the navigation drawer for BaseActivity screens by registering a drawer component and a
 * DrawerController with the delegate base, then exposes the controller's toggle and layout.
 * setupContentView installs the root layout and hands back the container where each screen's own
 * views belong.
 */
package com.brivolor.asubscribe

import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.brivolor.asubscribe.drawer.DrawerComponent
import com.brivolor.asubscribe.drawer.DrawerController
import com.brivolor.asubscribe.drawer.DrawerMenuItemHandler
import com.brivolor.common.delegate.ActivityDelegate

/**
 * Delegate for setting up the layout and behavior of the drawer menu in BaseActivities.
 */
open class DrawerDelegate() : ActivityDelegate<BaseActivity>() {

    private val controller = DrawerController(DrawerMenuItemHandler())

    /**
     * This is read through to the controller on every access, so it always returns whatever the
     * controller holds at that moment.
     */
    val drawerToggle: ActionBarDrawerToggle
        get() {
            return controller.drawerToggle
        }

    val drawerLayout: DrawerLayout
        get() {
            return controller.drawerLayout
        }


    init {
        addComponent(DrawerComponent())
        addComponent(controller)
    }
    
    /**
     * This returns drawer_root_content as the parent for screen layouts, because a later
     * setContentView call would replace the whole root, drawer included.
     */
    open fun setupContentView(activity: BaseActivity): ViewGroup {
        activity.setContentView(R.layout.root)

        return activity.findViewById(R.id.drawer_root_content)
    }

}
