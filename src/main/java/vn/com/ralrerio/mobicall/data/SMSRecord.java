/*
 * A plain holder for one stored SMS: its row id, the id it was given, the receiver it went to, its
 * text, the result code and message, and its send time.
 */
package vn.com.ralrerio.mobicall.data;

/**
 * One row of the sms_record table: an SMS sent through the portal and its delivery report.
 */
public class SMSRecord {
	private long id;
	private String smsId;
	private String receiverId;
	private String content;
	/**
	 * The result code is kept as a string here, unlike the int code of sax.data.Result.
	 */
	private String resultCode;
	private String resultMsg;
	private long sendTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
