/*
 * A preference screen backed by the shared preferences named App.APP_NAME, opened in multi-process
 * mode. The country preference is not edited inline. Clicking it opens a CountrySelectDialog with
 * the session's country list. The item click listener then stores the picked row's text under
 * App.APP_SHARE_SETTING_COUNTRY, updates the summary and closes the dialog.
 */
package vn.com.ralrerio.mobicall.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.App;

/**
 * The settings that the call interception reads, kept in the "Mobicall 1313" preferences under
 * its keys and with its defaults.
 */
public class SettingsPreferenceListActivity extends PreferenceActivity {
	private Preference mCountryPreference;
	private CountrySelectDialog mCountrySelectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name and mode must be set before addPreferencesFromResource, so that the preferences
		// bind to that file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(App.APP_NAME);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		addPreferencesFromResource(R.xml.preferences);
		mCountryPreference = findPreference(App.APP_SHARE_SETTING_COUNTRY);
		// When nothing is stored yet, the summary shows the same text as the dialog's fixed first
		// row.
		mCountryPreference.setSummary(mCountryPreference.getSharedPreferences()
				.getString(App.APP_SHARE_SETTING_COUNTRY, "Vietnam (+84)"));
		mCountryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mCountrySelectDialog = new CountrySelectDialog(SettingsPreferenceListActivity.this,
						((App) getApplication()).getSession().getCountryCode(), mCountrySelectAction);
				mCountrySelectDialog.setTitle(R.string.select_country);
				mCountrySelectDialog.show();
				return true;
			}
		});
	}

	/**
	 * This field is initialized before onCreate runs, so the listener already exists when the
	 * dialog is built. mCountrySelectDialog is assigned before show, so dismiss finds it.
	 */
	private AdapterView.OnItemClickListener mCountrySelectAction = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String country = (String) parent.getItemAtPosition(position);
			mCountryPreference.getEditor().putString(App.APP_SHARE_SETTING_COUNTRY, country).commit();
			mCountryPreference.setSummary(country);
			mCountrySelectDialog.dismiss();
		}
	};
}
