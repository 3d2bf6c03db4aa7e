/*
 * Checks how the interception service rewrites outgoing calls or takes them over, after logging in
 * and creating the service before each test. dial imitates Android's outgoing call as an ordered
 * NEW_OUTGOING_CALL broadcast. Its result data starts as the number, the service's receiver may
 * change or clear it, and a final receiver captures what is left. Behaviour is switched through
 * keys in the shared preferences file, and callbacks show up in PortalStub.ASKED and in the
 * recent-calls table. recentCalls opens the database, so it is closed after every test.
 */
package vn.com.ralrerio.mobicall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStub;
import vn.com.ralrerio.mobicall.AppHarness;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.data.RecentCall;

public class InterceptCallTest extends AppHarness {
	private static final String OUTGOING = "android.intent.action.NEW_OUTGOING_CALL";

	private ServiceController<InterceptCallService> service;
	private String resultData;

	@Before
	public void startInterception() throws Exception {
		loggedIn();
		service = Robolectric.buildService(InterceptCallService.class).create();
	}

	@After
	public void closeDatabase() {
		App.getDbAdapter().close();
	}

	private SharedPreferences preferences() {
		return app.getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS);
	}

	/** Dials as Android does: an ordered broadcast whose final receiver reads the number to call. */
	private String dial(String number) {
		Intent intent = new Intent(OUTGOING).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// A marker value, so a final receiver that never ran reads as "unset" rather than as null.
		resultData = "unset";
		// The initial result data is the dialled number; Android drops a call whose result data
		// ends up null, which is how a callback replaces the call.
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent received) {
				resultData = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// The ordered broadcast is delivered on the main looper, so it must run before resultData
		// is read.
		idle();
		return resultData;
	}

	private RecentCall[] recentCalls() {
		App.getDbAdapter().open();
		return App.getDbAdapter().getRecentRecords("84912345678");
	}

	@Test
	public void internationalCallIsRewrittenThroughThePrefixAndRecorded() {
		// "+4412345678" comes back as "1313004412345678": the plus is turned into 00 and a prefix
		// goes in front. The number as dialled is what gets recorded.
		assertEquals("1313004412345678", dial("+4412345678"));
		RecentCall[] calls = recentCalls();
		assertEquals(1, calls.length);
		assertEquals("+4412345678", calls[0].getDestinationNumber());
	}

	@Test
	public void localCallBecomesACallbackWhenInterceptLocalIsOn() {
		preferences().edit().putBoolean("SettingInterceptLocalCall", true).commit();
		// With intercept-local on and a caller number starting 84, a local number becomes a
		// callback: the call is cancelled and the portal receives c and d.
		assertNull(dial("0987654321"));
		assertEquals("Callback requested: please wait for our call.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, PortalStub.ASKED.size());
		assertEquals("84912345678", PortalStub.ASKED.get(0).get("c"));
		// 0987654321 loses its leading 0 and gets 0084 in front, and the recorded destination is
		// that same string.
		assertEquals("0084987654321", PortalStub.ASKED.get(0).get("d"));
		RecentCall[] calls = recentCalls();
		assertEquals(1, calls.length);
		assertEquals("0084987654321", calls[0].getDestinationNumber());

		preferences().edit().putBoolean("SettingCLIDisplay", false).commit();
		assertNull(dial("+84987654321"));
		// With CLI display off, +84987654321 is sent as 84987654321, without the 00.
		assertEquals("84987654321", PortalStub.ASKED.get(1).get("d"));
	}

	@Test
	public void callbackSendsAPasswordWithReservedCharactersIntact() {
		preferences().edit().putBoolean("SettingInterceptLocalCall", true).putString("RegisterNumber", "923456789")
				.putString("Password", "p&ss #+1").putString("CallerNumber", "84923456789").commit();
		assertNull(dial("0987654321"));
		assertEquals("Callback requested: please wait for our call.", ShadowToast.getTextOfLatestToast());
		// The portal decodes the query and receives the password exactly, so &, space, # and +
		// survive the encoding.
		assertEquals("p&ss #+1", PortalStub.ASKED.get(0).get("p"));
	}

	@Test
	public void refusedCallbackToastsAndStoresNothing() {
		preferences().edit().putBoolean("SettingInterceptLocalCall", true).putString("Password", "stale-one").commit();
		assertNull(dial("0987654321"));
		assertEquals("Wrong mobile number or password.", ShadowToast.getTextOfLatestToast());
		// A refused callback still cancels the call but records nothing.
		assertEquals(0, recentCalls().length);
	}

	@Test
	public void callPassesUnchangedWithInterceptLocalOffOrACallerOutsideVietnam() {
		assertEquals("0987654321", dial("0987654321"));
		// A caller number starting 61 instead of 84 bypasses interception even with
		// intercept-local on, and the portal is never asked.
		preferences().edit().putBoolean("SettingInterceptLocalCall", true).putString("CallerNumber", "61412345678").commit();
		assertEquals("+4412345678", dial("+4412345678"));
		assertTrue(PortalStub.ASKED.isEmpty());
	}

	@Test
	public void destroyedServiceStopsIntercepting() {
		// The service sets interceptRun on create and clears it on destroy, and it unregisters its
		// receiver, so a call dialled afterwards passes through unchanged.
		assertTrue(preferences().getBoolean("interceptRun", false));
		service.destroy();
		assertFalse(preferences().getBoolean("interceptRun", true));
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(OUTGOING)).isEmpty());
		assertEquals("+4412345678", dial("+4412345678"));
	}
}
