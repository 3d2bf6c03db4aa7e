/*
 * Adds the delivery status, as an int, and its message, as text, to the base result.
 */
package vn.com.ralrerio.mobicall.sax.data;

/**
 * Answer of smsdlr.php: the delivery status of one SMS, 1 meaning delivered.
 */
public class Smsdlr extends Result {
	/**
	 * The status stays 0 when the answer has no status element.
	 */
	private int status;
	private String statusMsg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
