/*
 * A plain holder for one stored receiver: its row id, the contact id kept as a string, and the
 * number.
 */
package vn.com.ralrerio.mobicall.data;

/**
 * One row of the sms_receiver table: a number that SMS were sent to.
 */
public class SMSReceiver {
	private long id;
	private String contactId;
	private String number;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
