/*
 * Lets the user change the caller number kept in the shared Session. The field is prefilled from
 * the session. Save sends the number with the session's username, password and card id through
 * PortalTask. Only when the answer's code is 6001 is the new number written to the Session and to
 * shared preferences under CallerNumber, before the screen closes.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.content.Context;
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

/**
 * Sets the caller number that calls and callbacks go out from.
 */
public class MyMobileNumberActivity extends Activity {
	private EditText mCallerNumberTxt;
	private Session mSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mobile_number);
		mSession = ((App) getApplication()).getSession();
		mCallerNumberTxt = (EditText) findViewById(R.id.editCallerNumber);
		mCallerNumberTxt.setText(mSession.getCallerNumber());
	}

	public void btnSave_onClick(View view) {
		// The text is trimmed before the empty check, so a field of only spaces counts as empty,
		// and the trimmed number is what gets sent and saved.
		final String callerNumber = mCallerNumberTxt.getText().toString().trim();
		if (callerNumber.length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter a mobile number!", Toast.LENGTH_SHORT).show();
			mCallerNumberTxt.requestFocus();
			return;
		}
		List<String> listParameters = new ArrayList<String>(5);
		listParameters.add(Constants.URL_BASE + Constants.SCRIPT_SET_CALLER_NUMBER + "u="
				+ mSession.getUsername());
		listParameters.add("p=" + Uri.encode(mSession.getPassword()));
		listParameters.add("c=" + Uri.encode(callerNumber));
		listParameters.add("systemid=MobiCALL-1000");
		listParameters.add("cardid=" + mSession.getCardId());
		// callerNumber is final so that the anonymous onSuccess can capture it. onSuccess runs on
		// the main thread after the answer arrives.
		new PortalTask(this, 6001) {
			@Override
			protected void onSuccess() {
				mSession.setCallerNumber(callerNumber);
				getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS).edit()
						.putString("CallerNumber", callerNumber).commit();
			}
		}.execute(TextUtils.join("&", listParameters));
	}
}
