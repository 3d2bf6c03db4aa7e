/*
 * Registers a new account on the portal. The spinner lists the Card objects from the shared
 * Session's card list, shown by their names through Card.toString. After
 * LoginActivity.checkNumberAndPassword accepts the fields, the Register button sends the full
 * number, the password and the chosen card's id through PortalTask. PortalTask closes the screen
 * when the answer's code is 4001.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.sax.data.Card;

/**
 * Registers a number with a password and a card of the list that the login screen loaded.
 */
public class RegisterActivity extends Activity {
	private EditText mCountryCodeTxt;
	private EditText mMobileNumberTxt;
	private EditText mPasswordTxt;
	private Spinner mSpinChooseCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mCountryCodeTxt = (EditText) findViewById(R.id.editCountryCode);
		mMobileNumberTxt = (EditText) findViewById(R.id.editMobileNumber);
		mPasswordTxt = (EditText) findViewById(R.id.editPassword);
		mSpinChooseCard = (Spinner) findViewById(R.id.spinChooseCard);
		mSpinChooseCard.setAdapter(new ArrayAdapter<Card>(this, R.layout.spinner_text_view,
				((App) getApplication()).getSession().getCardList()));
	}

	public void btnRegister_onClick(View view) {
		if (LoginActivity.checkNumberAndPassword(this, mMobileNumberTxt, mPasswordTxt)) {
			List<String> listParameters = new ArrayList<String>(4);
			// The username is the digits of the country code field followed by the number as
			// typed, built the same way as in the forgot-password request.
			listParameters.add(Constants.URL_BASE + Constants.SCRIPT_REGISTER_WITH_LOGIN + "u="
					+ Uri.encode(mCountryCodeTxt.getText().toString().replaceAll("\\D", "")
							+ mMobileNumberTxt.getText().toString()));
			listParameters.add("p=" + Uri.encode(mPasswordTxt.getText().toString()));
			listParameters.add("systemid=MobiCALL-1000");
			// The adapter holds Card objects, so the selected item is cast back to read its id
			// rather than the name that is shown.
			listParameters.add("cardid=" + Uri.encode(((Card) mSpinChooseCard.getSelectedItem()).getId()));
			new PortalTask(this, 4001).execute(TextUtils.join("&", listParameters));
		}
	}
}
