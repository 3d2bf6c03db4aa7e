/*
 * The base class for screens shown above the tab bar. Subclasses call setContentView as usual. The
 * override inflates the wrapper layout and places their layout inside its tabContent container,
 * and tab clicks start the target screen or bring it to the front. The class also holds the shared
 * Session and builds the progress dialog for dialog id 0.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Session;

/**
 * Base of the tab screens: shows each screen's layout above a tab bar of Keypad (tab 0) and
 * Settings (tab 4).
 */
public class TabsWrapperActivity extends Activity {
	protected Session mSession;
	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = ((App) getApplication()).getSession();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.tabs_wrapper);
		// Inflating with the container as root attaches the subclass layout inside it, so
		// findViewById in the subclass finds both its own views and the tabs.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.tabContent));
	}

	/**
	 * Marks tab index as the current one; -1 marks none.
	 */
	protected void setCurrentSelectedTab(int index) {
		findViewById(R.id.tabKeypad).setSelected(index == 0);
		findViewById(R.id.tabSettings).setSelected(index == 4);
	}

	public void tab_onClick(View view) {
		Class<?> screen = view.getId() == R.id.tabKeypad ? KeypadActivity.class
				: SettingsMainListActivity.class;
		// Clicking the current screen's own tab does nothing. Any id other than tabKeypad opens
		// the settings screen.
		if (!screen.isInstance(this)) {
			Intent intent = new Intent(this, screen);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			mDialog = new ProgressDialog(this);
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(false);
			mDialog.setMessage("Please wait...");
			return mDialog;
		}
		return super.onCreateDialog(id);
	}

	protected void dismissProgressDialog() {
		// The guard lets this be called even when dialog 0 was never created or is already hidden.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
