/*
 * Exercises the app's database adapter directly, on Robolectric's SQLite, opening it before each
 * test and closing it after. The helpers build a recent call, an SMS receiver or an SMS record and
 * insert it. Recent-call and record inserts report success as a boolean, while a receiver insert
 * returns its row id. The tests then read back through the adapter's queries to check order,
 * filtering by registered number or receiver id, and which deletes take dependent rows with them.
 */
package vn.com.ralrerio.mobicall.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.data.RecentCall;
import vn.com.ralrerio.mobicall.data.SMSReceiver;
import vn.com.ralrerio.mobicall.data.SMSRecord;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
	private DbAdapter db;

	@Before
	public void open() {
		db = App.getDbAdapter();
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	private void call(String from, String to, long millis) {
		RecentCall call = new RecentCall();
		call.setRegisteredNumber(from);
		call.setDestinationNumber(to);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// The call time is stored from the Calendar's milliseconds, and the query below reads the
		// same value back exactly.
		call.setCalCallTime(time);
		assertTrue(db.insertRecentRecord(call));
	}

	private long receiver(String number) {
		SMSReceiver receiver = new SMSReceiver();
		receiver.setContactId("7");
		receiver.setNumber(number);
		// Returns the receiver's row id; inserting a number that is already stored returns the
		// existing id.
		return db.insertSMSReceiver(receiver);
	}

	private SMSRecord record(long receiverId, String smsId) {
		SMSRecord record = new SMSRecord();
		// The receiver id is stored as the decimal string of the receiver's row id.
		record.setReceiverId(String.valueOf(receiverId));
		record.setSmsId(smsId);
		record.setContent("Hi");
		record.setResultCode("0");
		record.setResultMsg("Sent");
		record.setSendTime(5L);
		assertTrue(db.insertSMSRecord(record));
		return record;
	}

	@Test
	public void recentCallsComeNewestFirstAndPerNumber() {
		call("84912345678", "+441", 1700000000000L);
		call("84912345678", "+442", 1700000050000L);
		call("61412345678", "+443", 1700000090000L);
		// Only the two calls of 84912345678 come back, newest first: +442 at 1700000050000 before
		// +441 at 1700000000000.
		RecentCall[] calls = db.getRecentRecords("84912345678");
		assertEquals(2, calls.length);
		assertEquals("+442", calls[0].getDestinationNumber());
		assertEquals(1700000050000L, calls[0].getCalCallTime().getTimeInMillis());
		assertTrue(db.deleteRecent(calls[0].getId()));
		assertEquals(1, db.getRecentRecords("84912345678").length);
		assertTrue(db.deleteAllRecents("84912345678"));
		// The second delete-all finds nothing and returns false.
		assertFalse(db.deleteAllRecents("84912345678"));
		// Deletes are limited to the given registered number, so the other number's call survives.
		assertEquals(1, db.getRecentRecords("61412345678").length);
	}

	@Test
	public void receiverNumberIsStoredOnce() {
		long first = receiver("84900000001");
		assertEquals(first, receiver("84900000001"));
		long second = receiver("84900000002");
		assertTrue(second != first);
		assertEquals(2, db.getSMSReceiverRecords().length);
		assertTrue(db.deleteAllSMSReceiver());
		assertEquals(0, db.getSMSReceiverRecords().length);
	}

	@Test
	public void receiverIsDeletedWithItsRecordsOrWithoutAny() {
		long kept = receiver("84900000001");
		long gone = receiver("84900000002");
		record(kept, "A");
		record(gone, "B");
		record(gone, "C");
		assertTrue(db.deleteSMSReceiver(String.valueOf(gone)));
		// Deleting a receiver deletes its records too; a receiver with no records gives null
		// rather than an empty array.
		assertNull(db.getAllSMSRecords(String.valueOf(gone)));
		assertEquals(1, db.getAllSMSRecords(String.valueOf(kept)).length);
		assertEquals(1, db.getSMSReceiverRecords().length);
		long empty = receiver("84900000003");
		// A receiver without records is also deleted, and true is returned.
		assertTrue(db.deleteSMSReceiver(String.valueOf(empty)));
		assertEquals(1, db.getSMSReceiverRecords().length);
	}

	@Test
	public void smsRecordsAreFilteredUpdatedAndTheLatestIsTheHighestId() {
		// On an empty table the query gives null, and a null receiver id selects every record.
		assertNull(db.getAllSMSRecords(null));
		record(1, "A");
		record(2, "B");
		record(1, "C");
		assertEquals(3, db.getAllSMSRecords(null).length);
		assertEquals(2, db.getAllSMSRecords("1").length);
		// "Latest" means the highest id for that receiver: C was inserted after A, so C is
		// returned.
		SMSRecord latest = db.getLatestSMS(1);
		assertEquals("C", latest.getSmsId());
		assertNull(db.getLatestSMS(9));
		latest.setResultCode("1");
		latest.setResultMsg("Delivered");
		assertTrue(db.updateSMSRecord(latest));
		assertEquals("Delivered", db.getLatestSMS(1).getResultMsg());
		assertTrue(db.deleteSMSRecord(String.valueOf(latest.getId())));
		// With C deleted, A is the latest again.
		assertEquals("A", db.getLatestSMS(1).getSmsId());
		assertTrue(db.deleteAllSMSRecord("1"));
		// Deleting receiver 1's records leaves only B.
		assertEquals(1, db.getAllSMSRecords(null).length);
	}
}
