/*
 * An about screen with a toolbar whose three buttons each open an external web page through an
 * ACTION_VIEW intent, leaving it to whichever app handles links. The terms and privacy buttons
 * record an analytics event before the page opens, while the status button opens its page without
 * one. Pressing home in the toolbar closes the screen.
 */
package com.brivolor.asubscribe

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.brivolor.common.AppContext
import com.brivolor.common.BaseScreen.ToolbarMode
import java.util.EnumSet

class AboutActivity() : BaseActivity() {

    /**
     * The title comes from a string resource, so it follows the device language.
     */
    override fun getScreenName(): String = getString(R.string.activity_about_title)

    override fun getModes(): EnumSet<ToolbarMode> = EnumSet.of(ToolbarMode.TOOLBAR)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateLayout(R.layout.activity_about)

        // The safe call means a layout without this button simply gets no listener instead of
        // crashing.
        findViewById<Button>(R.id.menu_terms)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                AppContext.instance.analyticsTracker.trackEvent(this@AboutActivity, "Terms of Service")

                val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mailvendor.example/m-service-agreement.htm"))
                startActivity(i)
            }
        })

        findViewById<Button>(R.id.menu_privacy)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                AppContext.instance.analyticsTracker.trackEvent(this@AboutActivity, "Privacy Policy")

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mailvendor.example/m-privacy.htm"))
                startActivity(intent)
            }
        })

        // Unlike the other two buttons, this one sends no analytics event before opening.
        findViewById<Button>(R.id.menu_status)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://status.mailvendor.example"))
                startActivity(intent)
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The parent's result is returned even for home, so finish() runs on top of whatever the
        // base class does with the item.
        val result = super.onOptionsItemSelected(item)

        if (item.itemId == android.R.id.home) {
            finish()
        }

        return result
    }

}
