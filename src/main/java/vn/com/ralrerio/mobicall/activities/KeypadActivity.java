/*
 * A dial screen inside the tab wrapper that reads a number and hands it to the system as an
 * ACTION_CALL intent.
 */
package vn.com.ralrerio.mobicall.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import vn.com.ralrerio.mobicall.R;

/**
 * Tab 0: dials a number; the call interception then handles the outgoing call.
 */
public class KeypadActivity extends TabsWrapperActivity {
	private EditText mNumberTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypad);
		mNumberTxt = (EditText) findViewById(R.id.editNumber);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tab 0 is marked again on every resume, because tab screens are brought back with
		// REORDER_TO_FRONT rather than created anew.
		setCurrentSelectedTab(0);
	}

	public void btnCall_onClick(View view) {
		String number = mNumberTxt.getText().toString().trim();
		if (number.length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter a number!", Toast.LENGTH_SHORT).show();
		} else {
			// Uri.fromParts escapes characters such as # in the number. A blank entry never gets
			// here, because of the trimmed empty check above.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
		}
	}
}
