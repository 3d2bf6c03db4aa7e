/*
 * Covers the screens reached from the login screen's register and forgot-password buttons.
 * Robolectric records started activities without launching them, so each test takes the intent
 * that the login screen tried to start and starts the activity from it. Results are read from the
 * latest toast, from whether the screen finishes, and from PortalStub.ASKED, which records the
 * forgot-password requests the portal accepts.
 */
package vn.com.ralrerio.mobicall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStub;
import vn.com.ralrerio.mobicall.AppHarness;
import vn.com.ralrerio.mobicall.R;

public class RegisterAndForgotPasswordTest extends AppHarness {

	private RegisterActivity openRegister() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.btnRegister);
		// The intent recorded by the register click is started here, so RegisterActivity gets the
		// same extras it would get on a device.
		return start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registeredNumberCanLogIn() throws Exception {
		RegisterActivity register = openRegister();
		type(register, R.id.editMobileNumber, "933333333");
		type(register, R.id.editPassword, "fresh123");
		((Spinner) register.findViewById(R.id.spinChooseCard)).setSelection(1);
		// The spinner was moved to position 1, the second card, before this click, so registration
		// goes ahead with a card other than the default.
		click(register, R.id.btnRegister);
		assertEquals("Registration successful. You can now log in.", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		// Logging in with the new account proves the portal kept it, and the username gets 84 in
		// front: 933333333 becomes 84933333333.
		LoginActivity login = login("933333333", "fresh123", false);
		assertEquals(KeypadActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("84933333333", app.getSession().getUsername());
	}

	@Test
	public void registeringATakenNumberShowsThePortalsMessage() throws Exception {
		RegisterActivity register = openRegister();
		type(register, R.id.editMobileNumber, NUMBER);
		type(register, R.id.editPassword, "fresh123");
		click(register, R.id.btnRegister);
		assertEquals("This mobile number is already registered.", ShadowToast.getTextOfLatestToast());
		// A refused registration leaves the screen open so the user can try again.
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgotPasswordAsksThePortalForTheHandedOverNumber() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.editMobileNumber, NUMBER);
		click(login, R.id.btnForgotPassword);
		// The typed number travels to the forgot-password screen in this intent; the portal then
		// receives it with 84 in front.
		Intent intent = shadowOf(login).getNextStartedActivity();
		ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, intent);
		click(forgot, R.id.btnSend);
		assertEquals("Your password has been sent to you by SMS.", ShadowToast.getTextOfLatestToast());
		assertTrue(forgot.isFinishing());
		// Exactly one request reached the portal, with its script name under "script" and the
		// number under u.
		assertEquals(1, PortalStub.ASKED.size());
		assertEquals("forgotpassword.php", PortalStub.ASKED.get(0).get("script"));
		assertEquals("84912345678", PortalStub.ASKED.get(0).get("u"));
	}
}
