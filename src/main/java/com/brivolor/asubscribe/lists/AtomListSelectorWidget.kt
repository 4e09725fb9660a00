/*
 * Drives the action-bar list button from the sync data of the SyncOwner it is built with.
 * startSync looks up the button through the delegate once and wires its clicks to
 * callback.onListClicked. Until then listButton is null, and the enable, disable and title methods
 * do nothing. onDataLoaded posts a ListTitleUpdater to the button so that the title changes on the
 * button's thread.
 */
package com.brivolor.asubscribe.lists

import android.widget.Button
import androidx.appcompat.app.AppCompatDelegate
import com.brivolor.asubscribe.R
import com.brivolor.common.model.AbstractSyncer
import com.brivolor.common.model.SyncOwner
import com.brivolor.common.model.SyncState

/**
 * Append an action bar list chooser widget.
 */
class AtomListSelectorWidget(
    private val delegate: AppCompatDelegate,
    listRepository: SyncOwner
) : AbstractSyncer(listRepository) {

    private var initialized = false
    private var listButton: Button? = null

    fun disableButton() {
        listButton?.isEnabled = false
    }

    fun enableButton() {
        listButton?.isEnabled = true
    }

    val layoutId: Int
        get() = R.layout.list_selector

    fun setButtonTitle(title: String) {
        listButton?.text = title
    }

    override fun startSync() {
        if (!initialized) {
            // If the view is absent, listButton stays null and initialized still becomes true, so
            // the lookup is not retried.
            listButton = delegate.findViewById(R.id.chooseListButton)
            listButton?.setOnClickListener { clickOnDisplayedList() }
            initialized = true
        }
    }

    internal fun clickOnDisplayedList() {
        callback?.onListClicked()
    }

    override fun onDataLoaded(syncState: SyncState?) {
        listButton?.let { button -> button.post(ListTitleUpdater(button, syncState)) }
    }

    // FIXME: is this supposed to be here, and do nothing?
    override fun onDataCleared(list: SyncState) {

    }

    /**
     * Commits the title of the mailing list.
     */
    private class ListTitleUpdater(
        private val button: Button,
        private val list: SyncState?
    ) :
        Runnable {
        override fun run() {
            if (list != null) {
                // Shows the SyncState's version; a null state falls back to the select_list_title
                // string.
                button.text = list.version
            } else {
                button.text = button.context.getString(R.string.select_list_title)
            }
        }
    }
}
