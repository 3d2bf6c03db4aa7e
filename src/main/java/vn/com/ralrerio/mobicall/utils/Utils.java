/*
 * Static UI helpers: an alert dialog with only an OK button, a connectivity check, and removal of
 * link underlines in a TextView.
 */
package vn.com.ralrerio.mobicall.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class Utils {

	/**
	 * Shows the message with an OK button, under the title when there is one.
	 */
	public static void showDefaultAlertDialog(Context context, String title, String message,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(android.R.string.ok, null);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}

	public static boolean haveInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline. So does a network that is still
		// connecting.
		return info != null && info.isConnected();
	}

	/**
	 * Keeps the links of the text but draws them without underline.
	 */
	public static void stripUnderlines(TextView textView) {
		// Copying into a SpannableString lets the spans be swapped without touching the view's
		// text until setText.
		Spannable text = new SpannableString(textView.getText());
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			// The old span is removed first. Its replacement, a URLSpan subclass with the same url
			// and range, keeps clicks working, while updateDrawState turns the underline off after
			// the default link styling.
			text.removeSpan(span);
			text.setSpan(new URLSpan(span.getURL()) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			}, start, end, 0);
		}
		textView.setText(text);
	}
}
