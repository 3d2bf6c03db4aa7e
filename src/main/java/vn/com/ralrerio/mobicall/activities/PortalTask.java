/*
 * Runs one portal request off the main thread and reports it on the main thread. A non-cancelable
 * dialog covers the wait while doInBackground fills a Result through ResultHandler. onPostExecute
 * dismisses the dialog and toasts the message. When the code matches the one given at
 * construction, it calls onSuccess and then finishes the activity.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import vn.com.ralrerio.mobicall.sax.ResultHandler;
import vn.com.ralrerio.mobicall.sax.data.Result;

/**
 * Asks one portal script behind a progress dialog and toasts its message; on the script's success
 * code it runs onSuccess and closes the screen.
 */
class PortalTask extends AsyncTask<String, Void, Result> {
	private final Activity mActivity;
	private final int mSuccessCode;
	private ProgressDialog mProgressDialog;

	PortalTask(Activity activity, int successCode) {
		mActivity = activity;
		mSuccessCode = successCode;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = ProgressDialog.show(mActivity, null, "Please wait...", true, false);
	}

	/**
	 * params[0]: the whole request url
	 */
	@Override
	protected Result doInBackground(String... params) {
		Result result = new Result();
		// fetch turns network and parse errors into code -2. That matches none of the success
		// codes passed in here, so the screen stays open.
		new ResultHandler(result).fetch(params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		mProgressDialog.dismiss();
		Toast.makeText(mActivity.getApplicationContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
		if (result.getResultCode() == mSuccessCode) {
			onSuccess();
			mActivity.finish();
		}
	}

	/**
	 * This is a hook for subclasses. It runs before finish(), so they can still use the activity.
	 */
	protected void onSuccess() {
	}
}
