/*
 * Changes the password of the logged-in account on the portal. The click handler first checks the
 * three fields locally, comparing the old password with the one held in the shared Session. It
 * then sends the old and new passwords, with the session's username and card id, through
 * PortalTask. Only when the answer's code is 5001 does it store the new password in the Session,
 * and in shared preferences when remember me is set.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.core.Session;

public class ChangePasswordActivity extends Activity {
	private EditText mOldPasswordTxt;
	private EditText mNewPasswordTxt;
	private EditText mConfirmPasswordTxt;
	private Session mSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		mSession = ((App) getApplication()).getSession();
		mOldPasswordTxt = (EditText) findViewById(R.id.editOldPassword);
		mNewPasswordTxt = (EditText) findViewById(R.id.editNewPassword);
		mConfirmPasswordTxt = (EditText) findViewById(R.id.editConfirmPassword);
	}

	public void btnChangePassword_onClick(View view) {
		String oldPassword = mOldPasswordTxt.getText().toString();
		final String newPassword = mNewPasswordTxt.getText().toString();
		String message = null;
		// The checks run in order and only the first failure is shown. For example, an empty
		// confirmation field gives the fill-in message even if the old password is also wrong.
		if (oldPassword.length() == 0 || newPassword.length() == 0
				|| mConfirmPasswordTxt.getText().length() == 0) {
			message = "Please fill in every password field!";
		} else if (!oldPassword.equals(mSession.getPassword())) {
			message = "The old password is wrong.";
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			message = "Password length must between 6 to 16.";
		} else if (!newPassword.equals(mConfirmPasswordTxt.getText().toString())) {
			message = "The new password and its confirmation differ.";
		}
		if (message != null) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> listParameters = new ArrayList<String>(5);
		// The first item carries the script url and the u parameter, so joining the list with &
		// yields the whole request url that PortalTask fetches.
		listParameters.add(Constants.URL_BASE + Constants.SCRIPT_CHANGE_PASSWORD + "u="
				+ mSession.getUsername());
		listParameters.add("p=" + Uri.encode(oldPassword));
		listParameters.add("np=" + Uri.encode(newPassword));
		listParameters.add("systemid=MobiCALL-1000");
		listParameters.add("cardid=" + mSession.getCardId());
		new PortalTask(this, 5001) {
			@Override
			protected void onSuccess() {
				mSession.setPassword(newPassword);
				// A stored password is overwritten only when the RememberMe flag in these
				// preferences is true.
				SharedPreferences sharedata = getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS);
				if (sharedata.getBoolean("RememberMe", false)) {
					sharedata.edit().putString("Password", newPassword).commit();
				}
			}
		}.execute(TextUtils.join("&", listParameters));
	}
}
