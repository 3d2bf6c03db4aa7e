/*
 * Parses a callback answer using only the base resultcode and resultmsg handling.
 */
package vn.com.ralrerio.mobicall.sax;

import vn.com.ralrerio.mobicall.sax.data.Callback;

/**
 * callback.php answers with the result alone.
 */
public class CallbackHandler extends ResultHandler {
	public CallbackHandler(Callback callback) {
		super(callback);
	}
}
