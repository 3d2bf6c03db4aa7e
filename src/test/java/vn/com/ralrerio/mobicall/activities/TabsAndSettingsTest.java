/*
 * Checks the keypad and the main settings list: what the rows show, which activity each row click
 * starts, and which codes the follow-me buttons dial. rowText builds a row straight from the
 * adapter and reads its description text, so a row's content can be checked without scrolling or
 * clicking. One test binds the call service and waits for its balance broadcast before it reads
 * the balance rows.
 */
package vn.com.ralrerio.mobicall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import vn.com.ralrerio.mobicall.AppHarness;
import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.service.CCallService;

public class TabsAndSettingsTest extends AppHarness {

	private static String rowText(ListView list, int position) {
		// A view built fresh from the adapter shows the session as it is now; the follow-me test
		// relies on this after it clears the DDI number.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtDes)).getText().toString();
	}

	@Test
	public void keypadPlacesTheCallItWasGivenAndRefusesAnEmptyOne() throws Exception {
		loggedIn();
		KeypadActivity keypad = start(KeypadActivity.class, null);
		click(keypad, R.id.btnCall);
		// An empty number is refused with a toast and starts no call.
		assertEquals("Please enter a number!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(keypad).getNextStartedActivity());
		type(keypad, R.id.editNumber, "+441234567890");
		click(keypad, R.id.btnCall);
		Intent call = shadowOf(keypad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number reaches the dialler as it was typed, plus sign included.
		assertEquals("+441234567890", call.getData().getSchemeSpecificPart());
		click(keypad, R.id.tabSettings);
		assertEquals(SettingsMainListActivity.class.getName(),
				shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsRowsShowTheSessionAndTheBalanceFromTheBoundService() throws Exception {
		loggedIn();
		// The balance is set to 0 first, so the "120 mins" read later can only come from the
		// service's answer.
		app.getSession().setBalance("0");
		ServiceController<CCallService> service = bindCCallService();
		SettingsMainListActivity settings = start(SettingsMainListActivity.class, null);
		ListView list = (ListView) settings.findViewById(R.id.listCountry);
		// The list has 19 rows, and the positions used below are fixed indexes into them.
		assertEquals(19, list.getCount());
		assertEquals("+84912345678", rowText(list, 1));
		assertEquals("+84912345678", rowText(list, 2));
		// The test waits until the service has broadcast the balance; idle then lets the list
		// refresh before row 4 is read.
		await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> CCallService.RECEIVER_ACTION_BALANCE.equals(intent.getAction())));
		idle();
		assertEquals("120 mins", rowText(list, 4));
		assertEquals("2027-01-31", rowText(list, 5));
		assertEquals("+1 415 555 0100", rowText(list, 10));
		// Without a DDI number, the rebuilt row hides its enable button.
		app.getSession().setDdiNumber(null);
		View row = list.getAdapter().getView(10, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.follow_me_number_enable).getVisibility());
		service.destroy();
	}

	@Test
	public void promotionsRowOpensTheBrowserOnTheBuiltUrl() throws Exception {
		SettingsMainListActivity settings = openSettings();
		// Row 6 builds the promotions address from the session username (84912345678 here) and
		// opens it in BrowserActivity.
		shadowOf((ListView) settings.findViewById(R.id.listCountry)).performItemClick(6);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		BrowserActivity browser = start(BrowserActivity.class, intent);
		// The WebView is the first child of the content frame.
		WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://m.provider.example/app/promo.php?u=84912345678", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void inviteRowOpensTheShareChooser() throws Exception {
		SettingsMainListActivity settings = openSettings();
		shadowOf((ListView) settings.findViewById(R.id.listCountry)).performItemClick(18);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I am using Mobicall 1313", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void followMeEnableAndDisableDialTheirCodes() throws Exception {
		SettingsMainListActivity settings = openSettings();
		ListView list = (ListView) settings.findViewById(R.id.listCountry);
		View row = list.getAdapter().getView(10, null, list);
		row.findViewById(R.id.follow_me_number_enable).performClick();
		Intent enable = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, enable.getAction());
		// Enable dials **21*, then the DDI number, then #, and sets the static FOLLOW_ME_SETTING
		// to 1; disable dials ##21# and sets it back to 0. Being static, this value carries over
		// into later tests in the same JVM.
		assertEquals("**21*+14155550100#", enable.getData().getSchemeSpecificPart());
		assertEquals(1, Constants.FOLLOW_ME_SETTING);
		row.findViewById(R.id.follow_me_number_disable).performClick();
		assertEquals("##21#", shadowOf(settings).getNextStartedActivity().getData().getSchemeSpecificPart());
		assertEquals(0, Constants.FOLLOW_ME_SETTING);
	}
}
