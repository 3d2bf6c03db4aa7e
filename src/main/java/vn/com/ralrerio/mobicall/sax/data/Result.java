/*
 * The code and message common to every answer. The code stays 0 until the XML or a failure sets
 * it, and ResultHandler uses -2 for fetch and parse failures.
 */
package vn.com.ralrerio.mobicall.sax.data;

/**
 * The result code and message that every portal answer starts with.
 */
public class Result {
	private int resultCode;
	private String resultMsg;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
