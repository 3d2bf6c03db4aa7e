/*
 * Checks settings screens that are opened as rows of the main settings list, through openSettings
 * and openRow with a row position and the activity class expected there. Each test reads its
 * result back from the toast, from the shared preferences file that the interception service
 * reads, and from the app session. Row positions are fixed indexes into the settings list, so
 * moving a row breaks these tests.
 */
package vn.com.ralrerio.mobicall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.com.ralrerio.mobicall.AppHarness;
import vn.com.ralrerio.mobicall.R;

public class SettingsScreensTest extends AppHarness {

	private SharedPreferences preferences() {
		return app.getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS);
	}

	@Test
	public void newCallerNumberIsStoredWhereTheInterceptionReadsIt() throws Exception {
		// Row 2 opens the caller-number screen, filled in with the current caller number.
		MyMobileNumberActivity screen = openRow(openSettings(), 2, MyMobileNumberActivity.class);
		assertEquals("84912345678", ((TextView) screen.findViewById(R.id.editCallerNumber)).getText().toString());
		type(screen, R.id.editCallerNumber, "84900000001");
		click(screen, R.id.btnSave);
		assertEquals("Your caller number has been set.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// The value must land in the preferences as well as in the session: the interception
		// service reads CallerNumber from the preferences, as InterceptCallTest shows.
		assertEquals("84900000001", preferences().getString("CallerNumber", null));
		assertEquals("84900000001", app.getSession().getCallerNumber());
	}

	@Test
	public void preferencesAreStoredUnderTheInterceptionsKeys() throws Exception {
		SettingsPreferenceListActivity screen = openRow(openSettings(), 12, SettingsPreferenceListActivity.class);
		ListView list = screen.getListView();
		assertEquals("Vietnam (+84)", screen.findPreference("SettingCountry").getSummary());
		// The three clicks should turn intercept-local on, turn CLI display off and open the
		// country dialog; if the preference list is reordered, each position does something else.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(3);
		idle();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCountry);
		// The same one-row shift as the login country picker: the session index plus one.
		shadowOf(countries).performItemClick(app.getSession().getCountryCode().indexOf("United Kingdom (+44)") + 1);
		assertTrue(preferences().getBoolean("SettingInterceptLocalCall", false));
		assertFalse(preferences().getBoolean("SettingCLIDisplay", true));
		assertEquals("United Kingdom (+44)", preferences().getString("SettingCountry", null));
		// The summary follows the new value, not only the stored string.
		assertEquals("United Kingdom (+44)", screen.findPreference("SettingCountry").getSummary());
	}

	@Test
	public void changedPasswordIsAcceptedAtTheNextLogin() throws Exception {
		ChangePasswordActivity screen = openRow(openSettings(), 14, ChangePasswordActivity.class);
		type(screen, R.id.editOldPassword, PASSWORD);
		type(screen, R.id.editNewPassword, "newpass99");
		type(screen, R.id.editConfirmPassword, "newpass99");
		click(screen, R.id.btnChangePassword);
		assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// The new password is also saved locally, so a remembered login later uses it.
		assertEquals("newpass99", preferences().getString("Password", null));
		// isLogin is cleared so that the login below goes through the form instead of logging in
		// from the stored values.
		preferences().edit().putBoolean("isLogin", false).commit();
		LoginActivity login = login(NUMBER, "newpass99", false);
		assertEquals(KeypadActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesBadInputWithoutSending() throws Exception {
		loggedIn();
		// One screen receives all four bad inputs in turn, and the fields are retyped for each
		// case.
		ChangePasswordActivity screen = start(ChangePasswordActivity.class, null);
		// The cases follow the order of the checks: an empty field, a wrong old password, a new
		// password under six characters, and a confirmation that differs.
		String[][] cases = { { "", "newpass99", "newpass99", "Please fill in every password field!" },
				{ "not-it", "newpass99", "newpass99", "The old password is wrong." },
				{ PASSWORD, "short", "short", "Password length must between 6 to 16." },
				{ PASSWORD, "newpass99", "newpass98", "The new password and its confirmation differ." } };
		for (String[] bad : cases) {
			type(screen, R.id.editOldPassword, bad[0]);
			type(screen, R.id.editNewPassword, bad[1]);
			type(screen, R.id.editConfirmPassword, bad[2]);
			click(screen, R.id.btnChangePassword);
			assertEquals(bad[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		// No bad input reached the session; the original password is still in place.
		assertEquals(PASSWORD, app.getSession().getPassword());
	}
}
