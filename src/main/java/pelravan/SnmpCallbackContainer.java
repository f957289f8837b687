/*
 * Receives SNMP4J response events for asynchronous sends and queues each one, with the sender's
 * user object, as a ThreadPoolTask on a shared unbounded-queue pool, so the work runs off the
 * transport thread.
 */
package pelravan;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

public class SnmpCallbackContainer implements ResponseListener {
	private Object userObj = null;
	static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(SnmpConst.THREAD_POOL_CORE,
			SnmpConst.THREAD_POOL_MAX, SnmpConst.KEEP_ALIVE_TIME,
			TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	
	static {
		// Lets even core threads expire after KEEP_ALIVE_TIME when idle.
		threadPool.allowCoreThreadTimeOut(true);
	}
	
	public Object getUserObj() {
		return userObj;
	}

	public void SetUserObj(Object _userObj) {
		userObj = _userObj;
	}

	public void onResponse(ResponseEvent event) {
		PDU response = event.getResponse();
		// On a timeout or a response PDU, the pending request is cancelled with the library so
		// that it is not retried.
		if (response == null || response.getType() == PDU.RESPONSE) {
			((Snmp) event.getSource()).cancel(event.getRequest(), this);
		}
		threadPool.execute(new ThreadPoolTask(event, getUserObj()));

	}
}
