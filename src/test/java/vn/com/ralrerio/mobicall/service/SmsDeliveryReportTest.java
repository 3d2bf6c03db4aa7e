/*
 * Checks that the call service's timer asks the portal for delivery reports and writes them onto
 * SMS records. Three records for receiver 1 are inserted, and the database is closed before the
 * service is created. The test then waits until the service has broadcast its SMS action and the
 * database is closed again, and only then reads the stored results.
 */
package vn.com.ralrerio.mobicall.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import vn.com.ralrerio.mobicall.AppHarness;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.data.SMSRecord;
import vn.com.ralrerio.mobicall.database.DbAdapter;

public class SmsDeliveryReportTest extends AppHarness {

	private static void insert(DbAdapter db, String smsId, String resultCode) {
		SMSRecord record = new SMSRecord();
		record.setSmsId(smsId);
		record.setReceiverId("1");
		record.setContent("Hello");
		record.setResultCode(resultCode);
		record.setResultMsg("Sent");
		record.setSendTime(1000L);
		db.insertSMSRecord(record);
	}

	@Test
	public void timerStoresThePortalsReportsOfUndeliveredSms() throws Exception {
		loggedIn();
		DbAdapter db = App.getDbAdapter();
		db.open();
		insert(db, "SMS100", "0");
		insert(db, "SMS200", "0");
		// SMS200 appears twice, once with result code 1, so the test can show that only the rows
		// with code 0 are updated.
		insert(db, "SMS200", "1");
		db.close();

		ServiceController<CCallService> service = Robolectric.buildService(CCallService.class).create();
		await(() -> !db.isOpen() && shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> CCallService.RECEIVER_ACTION_SMS.equals(intent.getAction())));
		service.destroy();

		db.open();
		SMSRecord[] records = db.getAllSMSRecords("1");
		db.close();
		// Records come back in insertion order. The first row gets the portal's Delivered report,
		// the second gets code 3 and a failure message, and the code-1 row keeps "Sent".
		assertEquals("1", records[0].getResultCode());
		assertEquals("Delivered", records[0].getResultMsg());
		assertEquals("3", records[1].getResultCode());
		assertEquals("Failed: handset unreachable", records[1].getResultMsg());
		assertEquals("1", records[2].getResultCode());
		assertEquals("Sent", records[2].getResultMsg());
	}
}
