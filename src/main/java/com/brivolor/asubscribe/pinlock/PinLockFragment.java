/*
 * A dialog that collects a PIN across four fields and runs in one of three modes by swapping text
 * watchers on those fields. In set mode the first complete entry is kept in savedPin. Confirm mode
 * compares a second entry with it and either stores it or returns to set mode with an error.
 * Validation mode checks entries against the stored PIN and allows three tries before the session
 * is cleared and login is shown. Each watcher acts only when its field receives one character and
 * the four fields together hold four characters.
 */
package com.brivolor.asubscribe.pinlock;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;


import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.BaseDialogFragment;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.common.AppContext;

public class PinLockFragment extends BaseDialogFragment {

	public static PinLockFragment newInstance(){
    	return new PinLockFragment();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		final Dialog dialog = 
				super.onCreateDialog(savedInstanceState);

		// Removes the dialog's title bar; the title text is shown in titleView from the layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_pinlock, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BaseActivity activity = getBaseActivity();

		// Unlock callbacks go to the hosting activity only if it implements PinLockListener.
		// Otherwise listener stays null and a correct PIN just dismisses the dialog.
		if (activity instanceof PinLockListener) {
			listener = (PinLockListener) activity;
		}

		titleView = view.findViewById(R.id.pinLockTitle);
		errorView = view.findViewById(R.id.errorText);
		// Index order 0 to 3 is the order getEnteredPin concatenates.
		pinChars[0] = view.findViewById(R.id.pinChar1);
		pinChars[1] = view.findViewById(R.id.pinChar2);
		pinChars[2] = view.findViewById(R.id.pinChar3);
		pinChars[3] = view.findViewById(R.id.pinChar4);

		// For example, with fields holding 1, 2 and 3, typing 4 into the last field gives 1234 of
		// length 4. That entry is kept and the dialog switches to confirm mode.
		setPinWatcher = new PinTextWatcher() {
			@Override
			public void onAfterTextChanged(Editable charEntered) {
				if (charEntered.length() == 1) {
					// chars have just been entered
					String enteredText = getEnteredPin();

					if (enteredText.length() == 4) {
						savedPin = enteredText;
						showConfirmPinMode();
					}
				}
			}
		};

		confirmPinWatcher = new PinTextWatcher() {
			@Override
			public void onAfterTextChanged(Editable charEntered) {
				if (charEntered.length() == 1) {
					// chars have just been entered
					String confirmed = getEnteredPin();

					if (confirmed.length() == 4) {
						if (confirmed.equals(savedPin)) {
							savePinAndDismiss();
						} else {
							// On a mismatch the first entry is discarded and this watcher is
							// detached from every field before clearing. showSetPinMode then
							// reattaches the set watcher.
							savedPin = null;

							for (final TextView charView : pinChars) {
								charView.removeTextChangedListener(this);
								charView.setText("");
							}

							showSetPinMode();
							errorView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};

		// advance focus to the next field when one of the first 3 fields
		// gets a character

		for (int i = 0; i < 3; i++) {
			// The fourth field gets no advance watcher because no field follows it.
			pinChars[i].addTextChangedListener(new FocusAdvanceWatcher(pinChars[i + 1]));
		}

		final String pin = activity.getSubscribeApplication().getPin();

		// A null stored PIN means none is set yet. A non-null savedPin means the first entry was
		// already taken, so confirm mode is shown again.
		if (pin == null) {
			// no pin is set yet
			if (savedPin == null) {
				showSetPinMode();
			} else {
				showConfirmPinMode();
			}
		} else {
			// a pin is already set
			startValidation(pin);
		}

		// always show the soft keyboard
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void startValidation(final String pin) {
		titleView.setText(getString(R.string.validate_pinlock));

		for (final TextView charView : pinChars) {
			// Each field gets its own validation watcher. Clearing a field gives length zero, so
			// the resets in onWrongPin do not trigger it.
			charView.addTextChangedListener(new PinTextWatcher() {
				@Override
				public void onAfterTextChanged(Editable charEntered) {
					if (charEntered.length() == 1) {
						String enteredText = getEnteredPin();

						if (enteredText.length() == 4) {
							if (enteredText.equals(pin)) {
								// The listener is notified before the fields are cleared and the
								// dialog is dismissed.
								if (listener != null) {
									listener.onUnlocked();
								}

								for (final TextView charView : pinChars) {
									charView.removeTextChangedListener(this);
									charView.setText("");
								}

								dismiss();
							} else {
								onWrongPin();
							}
						}
					}
				}
			});
		}

		// At the starting value of 3 nothing is shown here.
		showAttemptsLeft();
		pinChars[0].requestFocus();
	}

	private void showSetPinMode() {
		titleView.setText(getString(R.string.set_pinlock));

		for (final TextView charView : pinChars) {
			charView.addTextChangedListener(setPinWatcher);
		}

		pinChars[0].requestFocus();
	}

	/**
	 * The set watcher is removed and the fields are cleared before the confirm watcher is
	 * attached.
	 */
	private void showConfirmPinMode() {
		errorView.setVisibility(View.INVISIBLE);
		titleView.setText(getString(R.string.confirm_pinlock));

		for (final TextView charView : pinChars) {
			charView.removeTextChangedListener(setPinWatcher);
			charView.setText("");
			charView.addTextChangedListener(confirmPinWatcher);
		}

		pinChars[0].requestFocus();
	}

	/**
	 * Stores the PIN through the application instance from AppContext, then clears savedPin so
	 * this fragment no longer holds the entry.
	 */
	private void savePinAndDismiss() {
		((SubscribeApplication) AppContext.getInstance())
				.setPin(savedPin);
		savedPin = null;
		dismiss();
	}

	/**
	 * Empty fields add nothing, so a total length of 4 needs every field filled when each holds
	 * one character.
	 */
	private String getEnteredPin() {
		final StringBuilder sBuilder = new StringBuilder();

		for (final TextView charView : pinChars) {
			sBuilder.append(charView.getText().toString());
		}

		return sBuilder.toString();
	}

	private void showAttemptsLeft() {
		// For example, 2 gives "2 attempts left." and 1 gives "1 attempt left."; 3 and 0 show
		// nothing.
		if (attemptsLeft > 0 && attemptsLeft < 3) {
			String errorText =
					attemptsLeft
							+ (attemptsLeft == 1 ? " attempt left."
									: " attempts left.");

			errorView.setText(errorText);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Three wrong entries count 3 to 2 to 1 to 0. At 0 the session is cleared, login is shown, the
	 * host activity is finished and the dialog is dismissed.
	 */
	private void onWrongPin() {
		attemptsLeft--;

		if (attemptsLeft > 0) {
			for (final TextView charView : pinChars) {
				charView.setText("");
			}

			pinChars[0].requestFocus();
			showAttemptsLeft();
		} else {
			SubscribeApplication app = AppContext.getInstance();

			app.clearSession();
			app.navigateToLogin(true);

			getActivity().finish();
			dismiss();
		}
	}

	TextView[] pinChars = new TextView[4];
	TextView titleView, errorView;
	/**
	 * Starts at 3 and is decremented only in onWrongPin.
	 */
	int attemptsLeft = 3;

	/**
	 * Holds the first complete entry between set and confirm modes; null at other times.
	 */
	String savedPin;

	private PinLockListener listener;
	/**
	 * Kept as fields so the same instances can be removed when the modes switch.
	 */
	private TextWatcher setPinWatcher, confirmPinWatcher;

	/**
	 * Moves focus to the following field as soon as its own field holds one character.
	 */
	static class FocusAdvanceWatcher extends PinTextWatcher {
		TextView nextField;

		FocusAdvanceWatcher(TextView nextField) {
			this.nextField = nextField;
		}

		@Override
		public void onAfterTextChanged(Editable charEntered) {
			if (charEntered.length() == 1) {
				nextField.requestFocus();
			}
		}
	}
}
