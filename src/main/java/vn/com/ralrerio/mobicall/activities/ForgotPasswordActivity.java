/*
 * Sends a forgot-password request for a mobile number to the portal. onCreate prefills the number
 * from the intent. The Send button builds the username from the digits of the country code field
 * followed by the number. It passes that through PortalTask, which closes the screen when the
 * answer's code is 7001.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.Constants;

/**
 * Asks the portal to send the password of a number, handed over in the "mobilenumber" extra.
 */
public class ForgotPasswordActivity extends Activity {
	private EditText mCountryCodeTxt;
	private EditText mMobileNumberTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		mCountryCodeTxt = (EditText) findViewById(R.id.editCountryCode);
		mMobileNumberTxt = (EditText) findViewById(R.id.editMobileNumber);
		mMobileNumberTxt.setText(getIntent().getStringExtra("mobilenumber"));
	}

	public void btnSend_onClick(View view) {
		if (mMobileNumberTxt.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter a mobile number!", Toast.LENGTH_SHORT).show();
			mMobileNumberTxt.requestFocus();
		} else {
			List<String> listParameters = new ArrayList<String>(2);
			// replaceAll("\\D", "") keeps only the digits of the country code, so "+84" and
			// 912345678 give u=84912345678. The number itself is used as typed.
			listParameters.add(Constants.URL_BASE + Constants.SCRIPT_FORGOT_PASSWORD + "u="
					+ Uri.encode(mCountryCodeTxt.getText().toString().replaceAll("\\D", "")
							+ mMobileNumberTxt.getText().toString()));
			listParameters.add("systemid=MobiCALL-1000");
			new PortalTask(this, 7001).execute(TextUtils.join("&", listParameters));
		}
	}
}
