/*
 * A dialog that lists countries for picking, with one fixed entry placed before the caller's list.
 * The caller's listener receives the click and reads the row text from the adapter itself.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.com.ralrerio.mobicall.R;

/**
 * Lists "Vietnam (+84)" first, then the countries given; position n past 0 is their item n-1.
 */
public class CountrySelectDialog extends Dialog {

	public CountrySelectDialog(Context context, List<String> countries,
			AdapterView.OnItemClickListener listener) {
		super(context);
		setContentView(R.layout.country_list);
		List<String> items = new ArrayList<String>();
		items.add("Vietnam (+84)");
		items.addAll(countries);
		ListView list = (ListView) findViewById(R.id.listCountry);
		// Each item is shown as its string in the spinner_text_view row layout.
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_text_view, items));
		list.setOnItemClickListener(listener);
	}
}
