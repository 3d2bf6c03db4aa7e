/*
 * Wraps one SQLite database with three tables: recent calls, SMS receivers, and the SMS records
 * sent to them. open() must run first, because every insert, query and delete uses the db field it
 * sets; open() builds the helper lazily from App.getContext(), and the helper creates all three
 * tables the first time the file is opened. insertSMSReceiver adds a receiver only when its number
 * is not already stored. Each SMS record points to a receiver through receiver_id, which
 * deleteSMSReceiver uses to remove a receiver and its records in one transaction. Query methods
 * copy cursor rows into model objects and close the cursor before returning.
 */
package vn.com.ralrerio.mobicall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.data.RecentCall;
import vn.com.ralrerio.mobicall.data.SMSReceiver;
import vn.com.ralrerio.mobicall.data.SMSRecord;

public class DbAdapter {
	private static final String TAG = "DbAdapter";
	/**
	 * Created on the first open() and kept afterwards. close() shuts its database but keeps the
	 * helper for reuse.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Null until open(). After close() it still refers to the closed database, so isOpen() reports
	 * false and the next open() fetches a fresh handle.
	 */
	private SQLiteDatabase db;

	/**
	 * Constructor
	 */
	public DbAdapter() {
	}

	/**
	 * Open the database for writing, creating the helper on first use.
	 * Does nothing if the database is already open.
	 */
	public synchronized void open() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(App.getContext());
		}
		// getWritableDatabase creates the file and runs onCreate on first use. The guard makes
		// repeated open() calls reuse the current handle.
		if (!isOpen()) {
			db = dbHelper.getWritableDatabase();
			Log.v(TAG, "DbAdapter.open()");
		}
	}

	public synchronized void close() {
		if (isOpen()) {
			// Closes through the helper, which closes the database it handed out. The guard makes
			// a second close() do nothing, and also a close() before open(), when dbHelper would
			// still be null.
			dbHelper.close();
			Log.v(TAG, "DbAdapter.close()");
		}
	}

	public boolean isOpen() {
		return (db != null && db.isOpen());
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * Builds the schema from the column-name constants of the nested table classes, so those
	 * constants and the created columns always agree for a newly created database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * call_date_time is TEXT holding epoch milliseconds as a string. insertRecentRecord writes
		 * it and getRecentRecords parses it back.
		 */
		private static final String RECENT_CALLS_TABLE_CREATE = "CREATE TABLE "
				+ DbAdapter.RECENT_CALLS.TABLE_NAME
				+ " (" + DbAdapter.RECENT_CALLS.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbAdapter.RECENT_CALLS.REGISTERED_NUMBER
				+ " TEXT NOT NULL, "
				+ DbAdapter.RECENT_CALLS.DESTINATION_NUMBER
				+ " TEXT NOT NULL, "
				+ DbAdapter.RECENT_CALLS.CALL_DATE_TIME
				+ " TEXT NOT NULL);";
		
		private static final String SMS_RECEIVER_TABLE_CREATE = "CREATE TABLE "
				+ DbAdapter.SMS_RECEIVER.TABLE_NAME
				+ " (" + DbAdapter.SMS_RECEIVER.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbAdapter.SMS_RECEIVER.CONTACT_ID
				+ " TEXT NOT NULL, "
				+ DbAdapter.SMS_RECEIVER.NUMBER
				+ " TEXT NOT NULL);";
		
		/**
		 * receiver_id is TEXT holding the receiver's id as a string. send_time is an INTEGER
		 * holding the long that getSendTime returns.
		 */
		private static final String SMS_RECORD_TABLE_CREATE = "CREATE TABLE "
				+ DbAdapter.SMS_RECORD.TABLE_NAME
				+ " (" + DbAdapter.SMS_RECORD.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbAdapter.SMS_RECORD.CONTENT
				+ " TEXT NOT NULL, "
				+ DbAdapter.SMS_RECORD.RECEIVER_ID
				+ " TEXT NOT NULL, "
				+ DbAdapter.SMS_RECORD.RESULT_CODE
				+ " TEXT NOT NULL, "
				+ DbAdapter.SMS_RECORD.RESULT_MSG
				+ " TEXT NOT NULL, "
				+ DbAdapter.SMS_RECORD.SEND_TIME
				+ " INTEGER NOT NULL, "
				+ DbAdapter.SMS_RECORD.SMS_ID
				+ " TEXT NOT NULL);";

		public DatabaseHelper(Context ctx) {
			// Name and version come from DATABASE. SQLiteOpenHelper compares this version with the
			// one recorded on the device to choose between onCreate and onUpgrade.
			super(ctx, DbAdapter.DATABASE.DATABASE_NAME, null, DbAdapter.DATABASE.VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only for a database file that does not yet exist, inside the helper's own
			// transaction, so the three tables are created together.
			db.execSQL(RECENT_CALLS_TABLE_CREATE);
			db.execSQL(SMS_RECEIVER_TABLE_CREATE);
			db.execSQL(SMS_RECORD_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public static final class DATABASE {
		public static final String DATABASE_NAME = "c3call.db";
		public static final int VERSION = 2;
	}
	
	/**
	 * Table and column names for the call log. The schema and every query use them, so the two
	 * cannot drift apart.
	 */
	public static final class RECENT_CALLS {
		public static final String TABLE_NAME = "recent_calls";
		public static final String ID = "id";
		public static final String REGISTERED_NUMBER = "register_number";
		public static final String DESTINATION_NUMBER = "destination_number";
		public static final String CALL_DATE_TIME = "call_date_time"; 
	}

	/**
	 * Insert a recent call record
	 */
	public boolean insertRecentRecord(RecentCall recentCall) {
		// getCalCallTime must be non-null; its time is stored as a decimal string of milliseconds,
		// so 5000 ms becomes "5000". The method returns true when SQLite assigned a row id and
		// false when insert reported -1.
		ContentValues values = new ContentValues();

		values.put(RECENT_CALLS.REGISTERED_NUMBER,
				recentCall.getRegisteredNumber());
		values.put(RECENT_CALLS.DESTINATION_NUMBER,
				recentCall.getDestinationNumber());
		values.put(RECENT_CALLS.CALL_DATE_TIME,
				String.valueOf(recentCall.getCalCallTime().getTimeInMillis()));

		return db.insert(RECENT_CALLS.TABLE_NAME, null, values) != -1;
	}
	
	public boolean deleteAllRecents(String registeredNumber) {
		// Removes the whole call log of one registered number. It returns true only if at least
		// one row was deleted, so an already empty log gives false.
		String where = RECENT_CALLS.REGISTERED_NUMBER + "=?";
		int result = db.delete(RECENT_CALLS.TABLE_NAME, where,
				new String[] { String.valueOf(registeredNumber) });
		return (result != 0);
	}

	/**
	 * Delete a recent call by id
	 */
	public boolean deleteRecent(long recentId) {
		String where = RECENT_CALLS.ID + "=?";
		int result = db.delete(RECENT_CALLS.TABLE_NAME, where,
				new String[] { String.valueOf(recentId) });
		return (result != 0);	
	}

	/**
	 * Get list of recent call records, newest first
	 */
	public RecentCall[] getRecentRecords(String registeredNumber) {
		Cursor c = db.query(RECENT_CALLS.TABLE_NAME, null, RECENT_CALLS.REGISTERED_NUMBER
				+ "=?", new String[] { String.valueOf(registeredNumber) }, null, null,
				RECENT_CALLS.CALL_DATE_TIME + " DESC");
		// Sized from the row count, so an empty result is a zero-length array, never null.
		RecentCall[] recentCalls = new RecentCall[c.getCount()];
		if (c.moveToFirst()) {
			int recentIndex = 0;
			// Column positions are looked up once before the loop, because they are the same for
			// every row of the cursor.
			int idIndex = c.getColumnIndex(RECENT_CALLS.ID);
			int registeredNumberIndex = c.getColumnIndex(RECENT_CALLS.REGISTERED_NUMBER);
			int destinationNumberIndex = c.getColumnIndex(RECENT_CALLS.DESTINATION_NUMBER);
			int callDateTimeIndex = c.getColumnIndex(RECENT_CALLS.CALL_DATE_TIME);
			
			do {
				RecentCall recentCall = new RecentCall();
				recentCall.setId(c.getLong(idIndex));
				recentCall.setRegisteredNumber(c.getString(registeredNumberIndex));
				recentCall.setDestinationNumber(c.getString(destinationNumberIndex));
				Calendar calCallTime = Calendar.getInstance();
				// Reverses insertRecentRecord: the stored text is parsed back to a long and
				// applied to a Calendar in the device's default time zone.
				calCallTime.setTimeInMillis(Long.valueOf(c.getString(callDateTimeIndex)));
				recentCall.setCalCallTime(calCallTime);
				recentCalls[recentIndex ++] = recentCall;

			} while (c.moveToNext());
		}
		c.close();

		return recentCalls;
	}
	
	public static final class SMS_RECEIVER {
		public static final String TABLE_NAME = "sms_receiver";
		public static final String ID = "id";
		public static final String CONTACT_ID = "contact_id";
		public static final String NUMBER = "number";
	}
	
	/**
	 * Insert Sms Receiver if number does not exist in database. Return ID of Sms Receiver
	 */
	public long insertSMSReceiver(SMSReceiver smsReceiver){
		long res;
		// Looks up an existing receiver by number first, so this method never inserts the same
		// number twice; when a match is found, its id is returned instead.
		Cursor c = db.query(SMS_RECEIVER.TABLE_NAME, null, SMS_RECEIVER.NUMBER + "=?",
				new String[] { String.valueOf(smsReceiver.getNumber()) }, null, null, null);
		if(c.moveToFirst()){
			 res = c.getInt(c.getColumnIndex(SMS_RECEIVER.ID));
			 c.close();
		}else{
		c.close();
		ContentValues values = new ContentValues();
		values.put(SMS_RECEIVER.CONTACT_ID, smsReceiver.getContactId());
		values.put(SMS_RECEIVER.NUMBER, smsReceiver.getNumber());	
		res = db.insert(SMS_RECEIVER.TABLE_NAME, null, values);
		
		if(res != -1){
			// After a successful insert, the row is read back by number, so the returned value is
			// the id column of the stored row.
			c = db.query(SMS_RECEIVER.TABLE_NAME, null, SMS_RECEIVER.NUMBER + "=?",
					new String[] { String.valueOf(smsReceiver.getNumber()) }, null, null, null);
			if(c.moveToFirst()){
				 res = c.getInt(c.getColumnIndex(SMS_RECEIVER.ID));
			}
			c.close();
		}else{
			res = -1;
		}
		}
		return res;
	}
	
	public boolean deleteAllSMSReceiver(){
		// Deletes every receiver row, with no where clause; SMS records stay in their own table.
		// Returns false when the table was already empty.
		int result = db.delete(SMS_RECEIVER.TABLE_NAME, null, null);
	    return (result != 0);
	}
	
	public boolean deleteSMSReceiver(String id){
		// The receiver's records go first, if it has any; false is returned only when no receiver
		// row was deleted. Both deletes commit together or not at all.
		db.beginTransaction();
		int result = 0;
		try{
			deleteAllSMSRecord(id);
			String where = SMS_RECEIVER.ID + "=?";
			result = db.delete(SMS_RECEIVER.TABLE_NAME, where,
					new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
			
		}finally{
			// If setTransactionSuccessful was not reached, for example because a delete threw,
			// endTransaction rolls both deletes back and the exception still reaches the caller.
			db.endTransaction();
		}
		return (result != 0);
	}
		
	/**
	 * Get list sms receiver
	 */
	public SMSReceiver[] getSMSReceiverRecords(){
		SMSReceiver[] smsReceivers;
		Cursor c = db.query(SMS_RECEIVER.TABLE_NAME, null, null, null, null, null, null);
		// Zero rows give an empty array rather than null.
		smsReceivers = new SMSReceiver[c.getCount()];
		if (c.moveToFirst()) {
			int index = 0;
			int idIndex = c.getColumnIndex(SMS_RECEIVER.ID);
			int contactIdIndex = c.getColumnIndex(SMS_RECEIVER.CONTACT_ID);
			int numberIndex = c.getColumnIndex(SMS_RECEIVER.NUMBER);
			do {
				SMSReceiver smsReceiver = new SMSReceiver();
				smsReceiver.setId(c.getLong(idIndex));
				smsReceiver.setContactId(c.getString(contactIdIndex));
				smsReceiver.setNumber(c.getString(numberIndex));
				smsReceivers[index++] = smsReceiver;
			} while (c.moveToNext());
		}
		c.close();
		
		return smsReceivers;
	}
	
	public static final class SMS_RECORD{
		public static final String TABLE_NAME = "sms_record";
		public static final String ID = "id";
		public static final String CONTENT = "content";
		public static final String RECEIVER_ID = "receiver_id";
		public static final String RESULT_CODE = "result_code";
		public static final String RESULT_MSG = "result_msg";
		public static final String SEND_TIME = "send_time";
		public static final String SMS_ID = "sms_id";
	}
	/**
	 * Writes all six data columns and leaves id to AUTOINCREMENT. Returns true unless insert
	 * reported -1.
	 */
	public boolean insertSMSRecord(SMSRecord record){
		ContentValues values = new ContentValues();
		values.put(SMS_RECORD.SMS_ID, record.getSmsId());
		values.put(SMS_RECORD.CONTENT, record.getContent());
		values.put(SMS_RECORD.RECEIVER_ID, record.getReceiverId());
		values.put(SMS_RECORD.RESULT_CODE, record.getResultCode());
		values.put(SMS_RECORD.RESULT_MSG, record.getResultMsg());
		values.put(SMS_RECORD.SEND_TIME, record.getSendTime());
		
		return db.insert(SMS_RECORD.TABLE_NAME, null, values) != -1;
	}
	
	public boolean deleteAllSMSRecord(String receiverID){
		// Matches receiver_id as text: receiverID "7" removes every record of receiver 7. Returns
		// false when that receiver had none, a result deleteSMSReceiver ignores.
		String where = SMS_RECORD.RECEIVER_ID + "=?";
		int result = db.delete(SMS_RECORD.TABLE_NAME, where,
				new String[] { String.valueOf(receiverID) });
		return (result != 0);
	}
	
	public boolean deleteSMSRecord(String id){
		String where = SMS_RECORD.ID + "=?";
		int result = db.delete(SMS_RECORD.TABLE_NAME, where,
				new String[] { String.valueOf(id) });
		return (result != 0);
	}
	
	public boolean updateSMSRecord(SMSRecord smsRecord){
		ContentValues values = new ContentValues();
		values.put(SMS_RECORD.RECEIVER_ID, smsRecord.getReceiverId());
		values.put(SMS_RECORD.CONTENT, smsRecord.getContent());
		values.put(SMS_RECORD.RESULT_CODE, smsRecord.getResultCode());
		values.put(SMS_RECORD.RESULT_MSG, smsRecord.getResultMsg());
		values.put(SMS_RECORD.SEND_TIME, smsRecord.getSendTime());
		values.put(SMS_RECORD.SMS_ID, smsRecord.getSmsId());
	    // Overwrites every data column of the row whose id matches smsRecord.getId(). Returns
	    // false when no such row exists.
	    int result = db.update(SMS_RECORD.TABLE_NAME, values, SMS_RECORD.ID + "=?", new String[] { String.valueOf(smsRecord.getId())});
	    return (result != 0);
	}
	
	/**
	 * Takes the record with the highest id as the latest, since AUTOINCREMENT ids only grow with
	 * each insert. The long receiverId is turned into text to match the stored receiver_id.
	 * Returns null when the receiver has no records.
	 */
	public SMSRecord getLatestSMS(long receiverId){
		SMSRecord smsRecord = null;
		String where = SMS_RECORD.RECEIVER_ID + "=?";
		String orderBy = SMS_RECORD.ID + " DESC";
		Cursor cursor = db.query(SMS_RECORD.TABLE_NAME, null, where,
				new String[] { String.valueOf(receiverId) }, null, null, orderBy);
		if(cursor.moveToFirst()){
			smsRecord = new SMSRecord();
			int contentIndex = cursor.getColumnIndex(SMS_RECORD.CONTENT);
			int idIndex = cursor.getColumnIndex(SMS_RECORD.ID);
			int receiverIdIndex = cursor.getColumnIndex(SMS_RECORD.RECEIVER_ID);
			int resultCodeIndex = cursor.getColumnIndex(SMS_RECORD.RESULT_CODE);
			int resultMsgIndex = cursor.getColumnIndex(SMS_RECORD.RESULT_MSG);
			int smsIdIndex = cursor.getColumnIndex(SMS_RECORD.SMS_ID);
			int sendTimeIndex = cursor.getColumnIndex(SMS_RECORD.SEND_TIME);
			
			smsRecord.setId(cursor.getLong(idIndex));
			smsRecord.setContent(cursor.getString(contentIndex));
			smsRecord.setReceiverId(cursor.getString(receiverIdIndex));
			smsRecord.setResultCode(cursor.getString(resultCodeIndex));
			smsRecord.setResultMsg(cursor.getString(resultMsgIndex));
			smsRecord.setSmsId(cursor.getString(smsIdIndex));
			smsRecord.setSendTime(cursor.getLong(sendTimeIndex));
		}
		cursor.close();
		return smsRecord;
	}
	
	public SMSRecord[] getAllSMSRecords(String receiverId){
		SMSRecord[] smsRecords = null;
		Cursor c;
		// A null receiverId selects the records of every receiver; any other value selects only
		// the records whose receiver_id equals it.
		if(receiverId != null){
		 c = db.query(SMS_RECORD.TABLE_NAME, null, SMS_RECORD.RECEIVER_ID + "=?",
				new String[] { receiverId }, null, null, null);
		}
		else{
			 c = db.query(SMS_RECORD.TABLE_NAME, null, null, null, null, null, null);
		}
		if(c.moveToFirst()){
			// The array is created only when a row exists, so no matching rows makes this method
			// return null, unlike getSMSReceiverRecords and getRecentRecords, which return empty
			// arrays.
			smsRecords = new SMSRecord[c.getCount()];
			int index = 0;
			int idIndex = c.getColumnIndex(SMS_RECORD.ID);
			int smsIdIndex = c.getColumnIndex(SMS_RECORD.SMS_ID);
			int receiverIdIndex = c.getColumnIndex(SMS_RECORD.RECEIVER_ID);
			int contentIndex = c.getColumnIndex(SMS_RECORD.CONTENT);
			int resultCodeIndex = c.getColumnIndex(SMS_RECORD.RESULT_CODE);
			int resultMsgIndex = c.getColumnIndex(SMS_RECORD.RESULT_MSG);
			int sendTimeIndex = c.getColumnIndex(SMS_RECORD.SEND_TIME);
			
			
			do {
				SMSRecord smsRecord = new SMSRecord();
				smsRecord.setId(c.getLong(idIndex));
				smsRecord.setReceiverId(c.getString(receiverIdIndex));
				smsRecord.setSmsId(c.getString(smsIdIndex));
				smsRecord.setContent(c.getString(contentIndex));
				smsRecord.setResultMsg(c.getString(resultMsgIndex));
				smsRecord.setResultCode(c.getString(resultCodeIndex));
				smsRecord.setSendTime(c.getLong(sendTimeIndex));
				smsRecords[index++] = smsRecord;
			} while (c.moveToNext());
		}
		c.close();
		
		return smsRecords;
	}
}
