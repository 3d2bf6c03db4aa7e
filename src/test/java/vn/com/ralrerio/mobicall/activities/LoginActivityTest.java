/*
 * Drives the login screen under Robolectric through the helpers inherited from AppHarness and
 * checks what the screen shows, what it starts and what it stores. Each test first reaches a state
 * with launch, login, click or idle. It then reads the result back from shadows: the next started
 * activity or service, the latest toast or dialog, the shared preferences file and the app
 * session. Robolectric records started activities and services in a queue instead of running them,
 * so each getNext call takes the next one in start order.
 */
package vn.com.ralrerio.mobicall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.com.ralrerio.mobicall.AppHarness;
import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.service.CCallService;
import vn.com.ralrerio.mobicall.service.InterceptCallService;

public class LoginActivityTest extends AppHarness {

	@Test
	public void launcherShowsTheLoginLayoutWithThePortalsCards() throws Exception {
		LoginActivity activity = launch();
		Spinner cards = (Spinner) activity.findViewById(R.id.spinChooseCard);
		assertEquals(2, cards.getCount());
		assertEquals("Mobicall Gold", cards.getSelectedItem().toString());
		assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
		assertEquals("+84", ((TextView) activity.findViewById(R.id.txtCountryCode)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.textLearnMore)).getText().toString().contains("HERE"));
	}

	@Test
	public void loginWithRememberMeStartsTheServicesAndTheKeypad() throws Exception {
		LoginActivity activity = login(NUMBER, PASSWORD, true);
		assertEquals(KeypadActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Services come back in the order they were started: the call service first, then the
		// interception service. Starting them in the other order fails both checks.
		assertEquals(CCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(InterceptCallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The same file name and multi-process mode the app writes with; any other name opens an
		// empty file, and every read then returns its default.
		SharedPreferences preferences = app.getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS);
		assertTrue(preferences.getBoolean("isLogin", false));
		assertEquals(NUMBER, preferences.getString("RegisterNumber", null));
		// The stored caller number and the session username carry 84 in front of the registered
		// number; typing 933333333 gives 84933333333 in the register test.
		assertEquals("84912345678", preferences.getString("CallerNumber", null));
		// The languages of card 0 are kept as one comma-joined string, under a key that ends in
		// the card's index.
		assertEquals("English,Vietnamese", preferences.getString("CardListLanguages0", null));
		assertEquals("84912345678", app.getSession().getUsername());
		assertEquals(2, app.getSession().getCallForwardNumbers().length);
		assertEquals("Vietnam", ((TextView) activity.findViewById(R.id.editSelectCountry)).getText().toString());
	}

	@Test
	public void wrongPasswordToastsThePortalsMessage() throws Exception {
		LoginActivity activity = login(NUMBER, "wrong-one", false);
		assertEquals("Wrong mobile number or password.", ShadowToast.getTextOfLatestToast());
		// A refused login starts nothing, so the user stays on this screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shortPasswordIsRefusedBeforeSending() throws Exception {
		// "abc" has three characters, below the minimum of six, so the app toasts and isLogin
		// stays false.
		LoginActivity activity = login(NUMBER, "abc", false);
		assertEquals("Password length must between 6 to 16.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(app.getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS).getBoolean("isLogin", false));
	}

	@Test
	public void nextLaunchLogsInFromTheRememberedPreferences() throws Exception {
		login(NUMBER, PASSWORD, true);
		// With the session and the recorded services cleared, only the stored preferences remain,
		// so the relaunch must rebuild the session and restart the services from them.
		app.getSession().clear();
		shadowOf(app).clearStartedServices();
		LoginActivity activity = launch();
		assertEquals(KeypadActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The login screen finishes itself after handing over to the keypad, so Back does not
		// return to it.
		assertTrue(activity.isFinishing());
		assertEquals("84912345678", app.getSession().getUsername());
		assertEquals("Mobicall Gold", app.getSession().getCardList().get(0).getName());
		// Both services are started again, counted from the list cleared above.
		assertEquals(2, shadowOf(app).getAllStartedServices().size());
	}

	@Test
	public void countryPickerSetsTheCountryAndItsCode() throws Exception {
		LoginActivity activity = launch();
		click(activity, R.id.editSelectCountry);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCountry);
		assertEquals("Vietnam (+84)", list.getItemAtPosition(0));
		// The dialog list is one row ahead of the session's country list, so the session index
		// plus one is the row to click.
		int position = app.getSession().getCountryCode().indexOf("United Kingdom (+44)") + 1;
		shadowOf(list).performItemClick(position);
		idle();
		assertEquals("+44", ((TextView) activity.findViewById(R.id.txtCountryCode)).getText().toString());
		assertEquals("United Kingdom", ((TextView) activity.findViewById(R.id.editSelectCountry)).getText().toString());
	}

	@Test
	public void withoutNetworkTheLaunchShowsTheAlert() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		// The message is compared with the app's own string resource, so a change of wording in
		// the resources does not break the test.
		assertEquals(app.getString(R.string.internet_required),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
