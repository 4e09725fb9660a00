package com.brivolor.asubscribe.network

import com.brivolor.asubscribe.api.entity.AtomSubscriber

/**
 * Turns submission outcomes from SubscriberRetrofitCallback into calls on the listener that drives
 * the modal.
 */
class SubscriberUiCallback(retrofitCallback: SubscriberRetrofitCallback,
                           private val listener: SubscriberListener, accountId: Long, listId: Long, subscriber: AtomSubscriber)
    : AbstractSubscriberCallback(retrofitCallback, accountId, listId, subscriber) {
    /**
     * Called from addSubscriber when the subscriber was saved offline instead of sent; the modal
     * is reset and closed.
     */
    override fun handleFailure() {
        listener.apply {
            resetUi()
            setLoading(true)
            dismiss()
        }
    }

    fun setBusy(busy: Boolean) {
        listener.setLoading(busy)
    }

    /**
     * false only resets the form; error text goes through showError.
     */
    fun showOutcome(success: Boolean) {
        if (success) {
            listener.showSuccess()
        } else {
            listener.resetUi()
        }
    }

    fun showError(message: String) {
        listener.showErrorMessage(message)
    }

    fun dismiss() {
        listener.dismiss()
    }

    /**
     * Receives UI updates for a subscriber submission.
     */
    interface SubscriberListener {
        /**
         * Initialize modal state with default values.
         */
        fun resetUi()

        /**
         * Displays error message.
         *
         * @param errorMessage Message to show.
         */
        fun showErrorMessage(errorMessage: String)

        /**
         * Changes modal window state.
         *
         * @param isLoading Loading state to show.
         */
        fun setLoading(isLoading: Boolean)

        /**
         * Communicate a successful subscriber submission.
         */
        fun showSuccess()

        /**
         * Closes the modal.
         */
        fun dismiss()
    }
}
