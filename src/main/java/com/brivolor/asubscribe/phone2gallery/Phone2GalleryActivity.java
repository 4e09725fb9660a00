/*
 * Takes an image shared into the app, checks its MIME type, reads its bytes and uploads them
 * through the application's API client. A loading dialog stays up during the upload. Every outcome
 * ends with a full-screen toast. The activity finishes on rejection, on read failure and on upload
 * success or failure, but not on a cached response. handleIntent either calls uploadImage or
 * finishes. uploadImage stops early at each failed check, then passes the bytes to a
 * CallbackWrapper that forwards results to ResponseCallback. Error and dialog requests from the
 * base class are also turned into toasts.
 */
package com.brivolor.asubscribe.phone2gallery;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.BaseDialogFragment;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.network.CallbackWrapper;
import com.brivolor.common.AppContext;
import com.brivolor.common.ScreenDialog;
import com.brivolor.common.logging.AwLogger;
import com.brivolor.common.network.NetworkMarker;
import com.brivolor.common.network.model.ApiError;
import com.brivolor.common.util.EmptyUtils;
import com.brivolor.common.util.ToastHelper;
import com.brivolor.voyager.api.callback.KillswitchCallback;
import com.brivolor.voyager.api.entity.VoyagerError;
import com.brivolor.voyager.api.entity.VoyagerErrorContainer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class Phone2GalleryActivity extends BaseActivity {

	/**
	 * Exact MIME strings accepted for upload. isImageIntent only checks the "image/" prefix, so a
	 * type such as "image/webp" passes that first check but is rejected here in uploadImage.
	 */
	private static final List<String> SUPPORTED_TYPES = new ArrayList<String>();

	/**
	 * Set by showLoadingIndicator and read by hideLoadingIndicator. It stays null until an image
	 * passes the type checks in uploadImage.
	 */
	LoadingProgressDialog loadingProgressDialog;

	static {
		SUPPORTED_TYPES.add("image/gif");
		SUPPORTED_TYPES.add("image/jpeg");
		SUPPORTED_TYPES.add("image/pjpeg");
		SUPPORTED_TYPES.add("image/png");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs with the launching intent each time onCreate runs.
		handleIntent(getIntent());
	}

	void handleIntent(Intent intent) {
		if (isImageIntent(intent)) {
			uploadImage(intent);
		}
		else {
			showToast(getString(R.string.error_p2g_wrong_type));
			finish();
		}
	}

	public static boolean isImageIntent(Intent intent) {
		final String mimeType = intent.getType();
		final boolean isImage;

		if (!EmptyUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
			isImage = true;
		}
		else {
			AwLogger.log(Log.ERROR, Phone2GalleryActivity.class.getName(), "Unhandled mime type passed: "
					+ intent.getType());
			isImage = false;
		}
		return isImage;
	}

	/**
	 * Copies the send action, the type and the stream URI from the original intent. It adds
	 * read-URI permission so the target activity can open the content URI it is given.
	 */
	public static void fillShareIntent(Intent p2gIntent, Intent origIntent) {
		p2gIntent.setAction(Intent.ACTION_SEND);
		p2gIntent.setType(origIntent.getType());
		p2gIntent.putExtra(Intent.EXTRA_STREAM,
				(Uri) origIntent.getParcelableExtra(Intent.EXTRA_STREAM));
		p2gIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * Each failed check shows a toast and calls finish before returning, so the upload is only
	 * started when a stream URI, a supported type, readable bytes and a current list all exist.
	 */
	private void uploadImage(Intent intent) {
		final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (imageUri == null) {
			showToast(getString(R.string.error_unknown));
			finish();
			return;
		}

		String imageType = getContentResolver().getType(imageUri);
		if (imageType == null) {
			imageType = intent.getType();
		}

		if (!SUPPORTED_TYPES.contains(imageType)) {
			AwLogger.log(Log.ERROR, Phone2GalleryActivity.class.getName(), "Unhandled mime type passed: " +
					imageType);
			showToast(getString(R.string.error_p2g_wrong_type));
			finish();
			return;
		}

		// The dialog is shown before the bytes are read, so it is already up while readUriBytes
		// runs.
		showLoadingIndicator();

		final byte[] imageData = readUriBytes(imageUri);
		if (imageData == null) {
			showToast(getString(R.string.error_unknown));
			finish();
			return;
		}

		final String mimeType = imageType;
		// The extension names the uploaded part. For example, "image/jpeg" typically maps to
		// "jpg", giving the file name "image.jpg".
		final String extension =
				MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

		// create a data object from the image uri.
		final TypedByteArray imageBytes =
				new TypedByteArray(mimeType, imageData) {
					@Override public String fileName() {
						return "image." + extension;
					}
				};

		// upload the image
		final SubscribeApplication app = getSubscribeApplication();
		// The wrapper receives the upload result. Cache hits and successes are forwarded to the
		// wrapped ResponseCallback through getVoyagerCallback. A failure only triggers its
		// failureCleanup, which hides the dialog and finishes.
		uploadCall = new CallbackWrapper<Response>(
				new ResponseCallback(imageData.length)) {
			@Override
			public void hitCache(Response data) {
				deliverCachedResponse(data);
			}

			@Override
			public void success(Response data) {
				deliverSuccess(data);
			}

			public void deliverCachedResponse(Response response) {
				getVoyagerCallback().hitCache(response);
			}

			public void deliverSuccess(Response response) {
				getVoyagerCallback().success(response);
			}

			@Override
			public void failure(NetworkMarker error) {
				getVoyagerCallback().failureCleanup();
			}
		};
		// Checked after the callback is built but before any network call, so a missing current
		// list (-1) never reaches the API client.
		if (AppContext.getInstance().getCurrentList() == -1) {
			showToast(getString(R.string.error_unknown));
			finish();
			return;
		}
		app.getAtomApiClient()
				.uploadImage(imageBytes, uploadCall);
	}

	CallbackWrapper<Response> uploadCall;

	protected void showLoadingIndicator() {
		loadingProgressDialog = new LoadingProgressDialog();
		showDialogFragment(loadingProgressDialog, "loadingDialog");
	}

	/**
	 * The visibility check keeps dismiss from running on a dialog that was never shown or is
	 * already gone.
	 */
	void hideLoadingIndicator() {
		if (loadingProgressDialog != null && loadingProgressDialog.isVisible()) {
			loadingProgressDialog.dismiss();
		}
	}

	/**
	 * Error dialogs from BaseActivity are shown here as toasts rather than as dialogs: the error
	 * message is toasted, and any other dialog becomes the generic error toast.
	 */
	@Override
	public void showErrorDialogRes(int msg) {
		showErrorDialog(getString(msg));
	}

	@Override
	public void showErrorDialog(String errorMessage) {
		showToast(errorMessage);
	}

	@Override
	public void showDialog(String tag, ScreenDialog dialog) {
		showToast(getString(R.string.error_unknown));
	}

	/**
	 * Returns null when the file is not found, when the resolver gives no stream, or when reading
	 * throws. Errors while closing are only logged and do not discard bytes already read. Reads
	 * use 1024-byte chunks: a 2500-byte image takes reads of 1024, 1024 and 452 before read
	 * returns -1.
	 */
	byte[] readUriBytes(Uri imageUri) {
		byte[] imageData = null;
		try {
			InputStream inputStream =
					getContentResolver().openInputStream(imageUri);
			if (inputStream != null) {
				ByteArrayOutputStream pictureBytes = null;
				try {
					// Read the input stream to fill the buffer stream
					pictureBytes = new ByteArrayOutputStream();
					int nRead;
					byte[] data = new byte[1024];

					while ((nRead = inputStream.read(data))
							> 0) {
						pictureBytes.write(data, 0, nRead);
					}

					imageData = pictureBytes.toByteArray();
				}
				catch (IOException e) {
					AwLogger.logException(
							Phone2GalleryActivity.class.getName(),
							"Unable to read file for uri: " +
									imageUri, e
					);
				}
				finally {
					// Runs whether or not reading succeeded, so the input stream is closed on
					// every path that opened it.
					try {
						inputStream.close();
						if (pictureBytes != null) {
							pictureBytes.flush();
							pictureBytes.close();
						}
					}
					catch (IOException e) {
						AwLogger.logException(
								Phone2GalleryActivity.class.getName(),
								"Unable to close file stream for uri: " +
										imageUri, e
						);
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			AwLogger.logException(Phone2GalleryActivity.class.getName(),
					"Unable to find file for uri: " + imageUri, e
			);
		}
		return imageData;
	}

	@Override
	public String getScreenName() {
		return null;
	}


	void showUploadSuccess() {
		getAwToastUtils().makeToast(this, R.layout.toast_image_upload_success);
	}

	/**
	 * Returns a fresh helper on each call.
	 */
	ToastHelper getAwToastUtils() {
		return new ToastHelper();
	}

	/**
	 * Skipped once the activity is destroyed. Every message uses the upload-failure layout, filled
	 * to the whole screen, with the text placed in errorText.
	 */
	void showToast(String message) {
		if (!isDestroyed()) {
			final LayoutInflater inflater = getLayoutInflater();
			final View toastView = inflater.inflate(R.layout.toast_image_upload_failure, null, false);
			TextView errorTextView = toastView.findViewById(R.id.errorText);
			errorTextView.setText(message);

			final Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.FILL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastView);
			toast.show();

			// The no-argument Handler binds to the calling thread's looper, so this must run on a
			// looper thread such as the main thread. The toast is cancelled 2000 ms after it is
			// shown.
			new Handler().postDelayed(new Runnable() {
				// After required delay - Cancel the Toast Notification
				@Override
				public void run() {
					toast.cancel();
				}
			}, 2000);
		}
	}

	/**
	 * Non-static inner class, so it calls the activity's toast, dialog and finish methods
	 * directly. The success, cache and failure paths touch the UI only while the application
	 * reports an active activity.
	 */
	public class ResponseCallback extends KillswitchCallback<Response> {

		private int imageSize;

		@Override
		public boolean error(int responseCode, ApiError errorEntity) {
			// The cast relies on errors being parsed into VoyagerError, as set up by the
			// VoyagerErrorContainer passed to the superclass constructor.
			return handleTooLarge(responseCode, (VoyagerError) errorEntity);
		}

		@Override
		public void hitCache(Response data) {
			onCachedResponse(data);
		}

		@Override
		public void success(Response data) {
			onUploadSuccess(data);
		}

		ResponseCallback(int size) {
			super(new VoyagerErrorContainer());
			imageSize = size;
		}

		public void onUploadSuccess(Response response) {
			if (getSubscribeApplication().hasActiveActivity()) {
				hideLoadingIndicator();
				showUploadSuccess();
				finish();
			}
		}

		/**
		 * A cached response only hides the indicator. The activity stays open.
		 */
		public void onCachedResponse(Response response) {
			if (getSubscribeApplication().hasActiveActivity()) {
				hideLoadingIndicator();
			}
		}

		@Override
		public void failureCleanup() {
			if (getSubscribeApplication().hasActiveActivity()) {
				hideLoadingIndicator();
				finish();
			}
		}

		@Override
		protected void showErrorDialog(int stringId) {
			showErrorDialogRes(stringId);
		}

		@Override
		protected void showKillSwitchDialog(String message) {
			showToast(getString(R.string.error_unknown));
		}

		/**
		 * HTTP 414 shows the too-large toast and returns true to mark the error handled. Any other
		 * code returns false.
		 */
		public boolean handleTooLarge(int responseCode, VoyagerError error) {

			if (responseCode == HttpURLConnection.HTTP_REQ_TOO_LONG) {
				showToast(getString(R.string.error_image_too_large));
				return true;
			}
			return false;
		}

		@Override
		protected boolean handleAuthenticationError(int responseCode) {
			// HTTP 401 is reported as the generic error toast and marked handled. Other codes
			// return false.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				showToast(getString(R.string.error_unknown));
				return true;
			}
			return false;
		}
	}


	/**
	 * Static nested class, so the fragment can be recreated without an outer activity instance.
	 */
	public static class LoadingProgressDialog extends BaseDialogFragment {

		@Override
		public AppContext getAppInstance() {
			return SubscribeApplication.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.dialog_loading_image_upload, container, false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog dialog = super.onCreateDialog(savedInstanceState);

			// disable dialog title
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Taps outside the dialog do not dismiss it while the upload runs.
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}

	}
}
