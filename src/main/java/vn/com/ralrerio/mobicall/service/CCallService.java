/*
 * Runs in the background to track SMS delivery and to fetch the account balance. onCreate starts a
 * Timer that runs SmsdlrTask immediately and then every five minutes. Each run asks the server
 * about every stored SMS record not yet marked "1", saves the answer and sends an ordered "sms"
 * broadcast. Clients that bind get a stub whose requestBalance starts a one-off thread; on result
 * code 3001 that thread updates the shared Session and broadcasts "balance". Both requests build
 * an HTTPS query from the Session credentials and parse the XML reply with a SAX handler.
 */
package vn.com.ralrerio.mobicall.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.core.Session;
import vn.com.ralrerio.mobicall.data.SMSRecord;
import vn.com.ralrerio.mobicall.database.DbAdapter;
import vn.com.ralrerio.mobicall.sax.BalanceHandler;
import vn.com.ralrerio.mobicall.sax.SmsdlrHandler;
import vn.com.ralrerio.mobicall.sax.data.Balance;
import vn.com.ralrerio.mobicall.sax.data.Smsdlr;

public class CCallService extends Service {
	protected static final String TAG = "CCallService";
	public static final String RECEIVER_ACTION_SMS = "sms";
	public static final String INTENT_PARAM_SMS = "sms";
	public static final String RECEIVER_ACTION_BALANCE = "balance";
	public static final String INTENT_PARAM_BALANCE = "balance";
	/**
	 * 300000 ms is five minutes between delivery polls.
	 */
	private static final long SMSDLR_REQUEST_TIME = 300000; // (in
															// millisecond)

	private Session mSession;
	private Timer mTimer;
	private SmsdlrTask mSmsUpdateThr;
	/**
	 * Set by the balance thread while it runs; requestBalance starts no new thread while it is
	 * true.
	 */
	private boolean mThrRunning = false;

	@Override
	public void onCreate() {
		App application = (App) getApplication();
		mSession = application.getSession();
		mTimer = new Timer();
		mSmsUpdateThr = new SmsdlrTask();
		// A delay of 0 makes the first poll happen as soon as the service is created.
		mTimer.schedule(mSmsUpdateThr, 0, SMSDLR_REQUEST_TIME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task and the timer are both cancelled; purge drops the cancelled task from the
		// timer's queue.
		mSmsUpdateThr.cancel();
		mSmsUpdateThr = null;
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub, but every stub works on this service's shared timer, task and
		// session.
		return new CCallServiceImpl();
	}

	private class CCallServiceImpl extends ICCallService.Stub {

		@Override
		public void startSmsdlrTimer() throws RemoteException {
		}

		@Override
		public void stopSmsdlrTimer() throws RemoteException {
		}

		/**
		 * A cancelled Timer cannot schedule again, so a new Timer and task are built. The
		 * restarted poll runs at once and then every 60000 ms, which is one minute rather than
		 * onCreate's five.
		 */
		@Override
		public void restartSmsdlrTimer() throws RemoteException {
			mSmsUpdateThr.cancel();
			mSmsUpdateThr = null;
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;

			mTimer = new Timer();
			mSmsUpdateThr = new SmsdlrTask();
			mTimer.schedule(mSmsUpdateThr, 0, 60000);
		}

		@Override
		public void requestBalance() throws RemoteException {
			if (!mThrRunning) {
				new Thread() {
					@Override
					public void run() {
						mThrRunning = true;
						Balance bal = new Balance();
						List<String> listParameters = new ArrayList<String>(6);
						// Built the same way as the other requests: the first element holds base
						// URL, script and u=, and joining with & completes the query.
						listParameters.add(Constants.URL_BASE
								+ Constants.SCRIPT_CHECK_BALANCE + "u="
								+ Uri.encode(mSession.getUsername()));
						listParameters.add("p=" + Uri.encode(mSession.getPassword()));
						listParameters.add("systemid=MobiCALL-1000");
						listParameters
								.add("cardid=" + Uri.encode(mSession.getCardId()));

						String param = TextUtils.join("&", listParameters);

						try {
							URL url = new URL(param);
							SAXParserFactory spf = SAXParserFactory
									.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							// Do not resolve external entities
							xr.setEntityResolver(new EntityResolver() {
								@Override
								public InputSource resolveEntity(
										String publicId, String systemId) {
									return new InputSource(new StringReader(""));
								}
							});
							xr.setContentHandler(new BalanceHandler(bal));
							xr.parse(new InputSource(((HttpsURLConnection) url
									.openConnection()).getInputStream()));
						} catch (MalformedURLException e) {
							e.printStackTrace();
							bal.setResultCode(-2);
							bal.setResultMsg("Failed to connect to server. Try again later.");
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							bal.setResultCode(-2);
							bal.setResultMsg("Failed to connect to server. Try again later.");
						} catch (SAXException e) {
							e.printStackTrace();
							bal.setResultCode(-2);
							bal.setResultMsg("Invalid  server response.");
						} catch (IOException e) {
							e.printStackTrace();
							bal.setResultCode(-2);
							bal.setResultMsg("Failed to connect to server. Try again later.");
						}

						// Only result code 3001 updates the Session and broadcasts. Any other code
						// leaves the stored balance unchanged and sends nothing.
						if (bal.getResultCode() == 3001) {

							Log.v(TAG, "Send balance value : "
									+ bal.getBalance());
							Log.v(TAG, "Expiry Date : " + bal.getExpiryDate());

							mSession.setBalance(bal.getBalance());
							mSession.setDdiNumber(bal.getDdiNumber());
							mSession.setDdiExpiryDate(bal.getDdiExpiryDate());
							mSession.setExpiryDate(bal.getExpiryDate());

							Intent intent = new Intent(RECEIVER_ACTION_BALANCE);
							intent.putExtra(INTENT_PARAM_BALANCE,
									bal.getBalance());
							sendBroadcast(intent);
						}

						// Cleared after every outcome so a later requestBalance can start a new
						// thread.
						mThrRunning = false;
					}
				}.start();
			}
		}

	}

	private class SmsdlrTask extends TimerTask {
		public void run() {
			DbAdapter dbAdapter = App.getDbAdapter();
			try {
				dbAdapter.open();
				SMSRecord[] sr = dbAdapter.getAllSMSRecords(null);
				if (sr != null) {
					for (int i = 0; i < sr.length; i++) {
						// A record whose code is "1" was already saved as delivered by this loop,
						// so it is not queried again.
						if ("1".equals(sr[i].getResultCode())) {
							continue;
						}

						Smsdlr sd = requestSmsdlr(sr[i].getSmsId());
						// Only a 33001 reply changes the record. Its status is stored as the
						// result code, with "Delivered" for status 1 and the server's status
						// message otherwise.
						if (sd.getResultCode() == 33001) {
							if (sd.getStatus() == 1) {
								sr[i].setResultCode(String.valueOf(sd
										.getStatus()));
								sr[i].setResultMsg("Delivered");
							} else {
								sr[i].setResultCode(String.valueOf(sd
										.getStatus()));
								sr[i].setResultMsg(sd.getStatusMsg());

							}
							dbAdapter.updateSMSRecord(sr[i]);
						}
					}
					// Sent after every pass that found records, even when none changed.
					Intent intent = new Intent(RECEIVER_ACTION_SMS);
					intent.putExtra(INTENT_PARAM_SMS, 0);
					sendOrderedBroadcast(intent, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbAdapter != null) {
					dbAdapter.close();
				}
			}
		}

		/**
		 * smsdlr is created only after the URL and parser are built, so a failure in those steps
		 * returns null. A failure during connect or parse returns the object with whatever the
		 * handler had set.
		 */
		private Smsdlr requestSmsdlr(String id) {
			Smsdlr smsdlr = null;

			List<String> listParameters = new ArrayList<String>(6);
			listParameters.add(Constants.URL_BASE
					+ Constants.SCRIPT_SMS_DLR + "u="
					+ Uri.encode(mSession.getUsername()));
			listParameters.add("p=" + Uri.encode(mSession.getPassword()));
			listParameters.add("smsid=" + id);
			listParameters.add("systemid=MobiCALL-1000");
			listParameters.add("cardid=" + Uri.encode(mSession.getCardId()));

			String param = TextUtils.join("&", listParameters);

			try {
				URL url = new URL(param);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				smsdlr = new Smsdlr();
				// Do not resolve external entities
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId,
							String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				xr.setContentHandler(new SmsdlrHandler(smsdlr));
				xr.parse(new InputSource(((HttpsURLConnection) url
						.openConnection()).getInputStream()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return smsdlr;
		}
	}
}
