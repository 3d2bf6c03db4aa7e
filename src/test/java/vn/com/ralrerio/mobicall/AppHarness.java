/*
 * A base class for Robolectric tests that drive the app through its screens. Before each test,
 * startHost points Constants.URL_BASE at the server that PortalStub starts, makes AsyncTasks run
 * inline and grants phone permissions. The helpers then launch the login screen, type into fields,
 * click views and drain the main looper. The higher helpers build on one another: login uses
 * launch, loggedIn uses login, and openSettings uses loggedIn and a bound CCallService, while
 * openRow opens a screen from a settings row.
 */
package vn.com.ralrerio.mobicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PortalStub;
import vn.com.ralrerio.mobicall.activities.LoginActivity;
import vn.com.ralrerio.mobicall.activities.SettingsMainListActivity;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.service.CCallService;

/**
 * The host's part in the tests: the stand-in portal, the permissions the phone grants, the
 * launcher intent, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static final String NUMBER = "912345678";
	protected static final String PASSWORD = "secret12";

	protected App app;

	@Before
	public void startHost() throws Exception {
		// This must happen before any screen is built, since requests read URL_BASE when they
		// build their url.
		Constants.URL_BASE = PortalStub.start();
		// AsyncTasks run their background work on the calling thread; onPostExecute waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (App) RuntimeEnvironment.getApplication();
		// The permissions are granted before any activity starts, so screens that check them see
		// them as held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS);
	}

	protected static void idle() {
		// Runs every task queued on the main looper, such as a PortalTask's onPostExecute, before
		// the test reads the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, for work on threads of the app's own. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. It then returns even
		// if done never held, so callers must assert the condition themselves.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Starts the activity of the manifest's launcher intent, as the phone's launcher does. */
	protected LoginActivity launch() throws ClassNotFoundException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(intent);
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The cast asserts that the launcher activity is LoginActivity; any other launcher makes
		// it throw ClassCastException.
		LoginActivity activity = (LoginActivity) Robolectric.buildActivity(launcher, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// Idling after the click lets the work posted by the click run, including a request's
		// result, before the test looks.
		activity.findViewById(id).performClick();
		idle();
	}

	/** Logs in on the launcher's screen, remembered or not; returns the login screen. */
	protected LoginActivity login(String number, String password, boolean remember) throws Exception {
		LoginActivity activity = launch();
		type(activity, R.id.editMobileNumber, number);
		type(activity, R.id.editPassword, password);
		((CheckBox) activity.findViewById(R.id.checkRememberMe)).setChecked(remember);
		click(activity, R.id.btnLogin);
		return activity;
	}

	/** Logs in with remember me, as the jobs after login begin, and forgets what the login started. */
	protected void loggedIn() throws Exception {
		login(NUMBER, PASSWORD, true);
		// Clearing what the login started means the next started activity or service the test
		// inspects comes from its own action.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
	}

	/** Binds CCallService as Android would, to the service that the login started. */
	protected ServiceController<CCallService> bindCCallService() {
		ServiceController<CCallService> service = Robolectric.buildService(CCallService.class).create();
		// Registering the binder returned by onBind for this component makes the app's bindService
		// calls connect to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CCallService.class),
				service.get().onBind(new Intent(app, CCallService.class)));
		return service;
	}

	/** Logs in and opens the Settings tab, as the settings jobs begin. */
	protected SettingsMainListActivity openSettings() throws Exception {
		loggedIn();
		ServiceController<CCallService> service = bindCCallService();
		SettingsMainListActivity settings = start(SettingsMainListActivity.class, null);
		// The service is destroyed only after the settings screen has been set up and the looper
		// idled.
		service.destroy();
		return settings;
	}

	/** Clicks a row of the settings list and starts the screen it opens. */
	protected static <T extends Activity> T openRow(SettingsMainListActivity settings, int row, Class<T> screen) {
		// The row is clicked on the list with id listCountry in the settings layout. The started
		// intent must name the expected screen before that screen is started with it.
		shadowOf((ListView) settings.findViewById(R.id.listCountry)).performItemClick(row);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}
}
