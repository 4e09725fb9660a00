/*
 * An EditText that reports a backspace pressed while the field is empty to an optional listener.
 * Each input connection the keyboard gets is wrapped, so a DEL key-down is checked against the
 * current text before it is forwarded. A single-character backward delete sent as a text deletion
 * is turned into DEL key events and takes the same check. With non-empty text or no listener set,
 * editing proceeds normally.
 */
package com.brivolor.asubscribe.customviews;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class BackspaceAwareEditText extends AppCompatEditText {

    public BackspaceAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wrapping the connection built by the superclass keeps normal editing behavior; true lets
        // the wrapper's target be replaced later through setTarget.
        return new BackspaceAwareInputConnection(
            super.onCreateInputConnection(outAttrs), true
        );
    }

    public class BackspaceAwareInputConnection
        extends InputConnectionWrapper {

        public BackspaceAwareInputConnection(InputConnection target,
                                             boolean mutable)
        {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(@NonNull KeyEvent event){
            int action = event.getAction();
            int key = event.getKeyCode();

            if(action == KeyEvent.ACTION_DOWN  && key == KeyEvent.KEYCODE_DEL){
                Editable currentText = BackspaceAwareEditText.this.getText();
                // Only a DEL key-down on an empty field with a listener set is consumed: the
                // listener runs and false is returned without forwarding the event. Every other
                // event reaches the wrapped connection.
                if (currentText.length() <= 0 && getBackspaceListener() != null) {
                    getBackspaceListener().onBackspace();

                    // a backspace in an empty field is handled by the listener
                    return false;
                }
            }
            return super.sendKeyEvent(event);
        }

        /**
         * Reads the outer view's field on each call, so a listener set or cleared after the
         * connection was created still applies.
         */
        protected BackspaceListener getBackspaceListener() {
             return BackspaceAwareEditText.this.backspaceListener;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Because && short-circuits, the key-up is sent only if the key-down returned true, so
            // no key-up follows when the empty-field case consumes the key-down. Any other delete
            // lengths go straight to the wrapped connection.
            if(beforeLength == 1 && afterLength == 0){
                // treat a single-character backward delete as a DEL key press
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    /**
     * Passing null removes the listener, after which a backspace on an empty field is forwarded
     * like any other key.
     */
    public void setBackspaceListener(@Nullable BackspaceListener listener) {
        this.backspaceListener = listener;
    }

    /**
     * Callback to be invoked when a backspace is pressed.
     *
     * <p>NOTE: the listener is only invoked when there's no content in this field
     * when the backspace was pressed.
     */
    public interface BackspaceListener {
        void onBackspace();
    }

    @Nullable
    private BackspaceListener backspaceListener;
}
