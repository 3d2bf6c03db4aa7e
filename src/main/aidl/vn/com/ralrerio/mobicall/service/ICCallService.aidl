package vn.com.ralrerio.mobicall.service;

interface ICCallService {
	void startSmsdlrTimer();
	void stopSmsdlrTimer();
	void restartSmsdlrTimer();
	void requestBalance();
}
