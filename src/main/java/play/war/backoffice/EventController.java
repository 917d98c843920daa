/*
 * Queues events in a FileSaver and posts them one at a time, oldest first, on a single background
 * thread. sendEvent appends the serialized params and calls trySendEvent. trySendEvent submits a
 * task that reads the head event, converts it with the current game user id and posts it, with
 * this object as listener. response removes the head on code 200 and moves straight to the next
 * event. Any other code schedules a retry after a growing delay. initialize must run first, since
 * it creates saver and service and sets deviceInfoHelper.
 */
package play.war.backoffice;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.net.ResponseListener;
import play.war.backoffice.utilities.ConvertSavedEventForSend;
import play.war.backoffice.utilities.FileSaver;
import play.war.backoffice.utilities.Log;

public class EventController implements ResponseListener {
	/**
	 * These are substrings, quotes included, matched against the converted event JSON.
	 */
	private static final String BO_NAME_APP_OPEN = "\"bo_Name\":\"AppOpen\"";
	private static final String BO_NAME_PURCHASE = "\"bo_Name\":\"Purchase\"";


	private FileSaver saver;
	/**
	 * Keeps at most one send in flight. It is set before submitting and cleared on a response, when
	 * a bad event is dropped, or when the task ends without sending.
	 */
	private volatile boolean hasThread;
	private ExecutorService service;
	private DeviceInfoHelper deviceInfoHelper;
	/**
	 * Holds this so the anonymous Runnable can pass the controller as the response listener.
	 * Inside the Runnable, this means the Runnable.
	 */
	private EventController instance;
	/**
	 * Volatile because it is doubled on the executor thread and reset in response.
	 */
	private volatile int delaySendOffline = Constants.DELAY_RESEND_EVENT;
	
	public void initialize(Context context, DeviceInfoHelper dih) {
		instance = this;
		deviceInfoHelper = dih;
		saver = new FileSaver(context);
		service = Executors.newSingleThreadExecutor();
		// Starts sending any events already saved on disk.
		trySendEvent();
	}
	
	public synchronized void trySendEvent() {
		try {
			Log.log("trySendEvent 1");
			// Does nothing while a send is in flight, the queue is empty, or no game user id is
			// set. A later trySendEvent call retries.
			if(hasThread || saver.hasSavedEvents() == false || deviceInfoHelper == null || deviceInfoHelper.getGameUserId() == null || deviceInfoHelper.getGameUserId().isEmpty() == true) {
				Log.log("trySendEvent 2");
				
				Log.log("trySendEvent hasThread = " + hasThread);
				Log.log("trySendEvent saver.hasSavedEvents() = " + saver.hasSavedEvents());
				Log.log("trySendEvent deviceInfoHelper = " + deviceInfoHelper);
				Log.log("trySendEvent deviceInfoHelper.getGameUserId() = " + deviceInfoHelper.getGameUserId());
				Log.log("trySendEvent deviceInfoHelper.getGameUserId().isEmpty() = " + deviceInfoHelper.getGameUserId().isEmpty());
				
				return;
			}
			
			// Set under the lock before submitting, so a concurrent caller sees the send as taken.
			hasThread = true;
			service.submit(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The id check repeats on the executor thread. It also clears hasThread so
						// a later attempt can start.
						if(deviceInfoHelper == null || deviceInfoHelper.getGameUserId() == null || deviceInfoHelper.getGameUserId().isEmpty() == true) {
							hasThread = false;
							return;
						}
						
						// A null head line is removed so it cannot block the queue, and the next
						// attempt waits for the backoff.
						String event = saver.getFirstEvent();
						if(event == null) {
							hasThread = false;
							Log.log("[EventController][trySendEvent] getFirstEvent equals null");
							saver.removeFirstLine();

							sleepResendThread();
							return;
						}

						// The converter rewrites the stored event with the current game user id.
						// Events it cannot parse are dropped for the same reason as a null head.
						ConvertSavedEventForSend converter = new ConvertSavedEventForSend(event, deviceInfoHelper.getGameUserId());
						if(converter.isError()){
							hasThread = false;
							Log.log("[HTTPRequest][sendEventPost] error = Can't parse saved event.");
							saver.removeFirstLine();

							sleepResendThread();
							return;
						}

						// hasThread stays true until response runs for this post.
						HTTPRequest.sendEventPost("https://backoffice.example/Event.php", converter.getEvent(), instance);
						event = converter.getEvent();
						// AppOpen and Purchase events are also posted to a second endpoint. Only the first
						// post's response moves the queue on, so the head event is removed once.
						if(event.contains(BO_NAME_APP_OPEN) || event.contains(BO_NAME_PURCHASE)){
							HTTPRequest.sendNewEventPost("https://backoffice.example/Entry.php", event, new ResponseListener() {
								@Override
								public void response(String response, int responseCode) {
								}
							});
						}
					}
					catch(Exception e) {
						hasThread = false;
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendEvent(CustomParams params) {
		try {
			if(params.size() == 0) {
				return;
			}
			
			String jsonEvent = params.toString();
			Log.log("sendEvent 1");
			if(jsonEvent == null) {
				return;
			}
			Log.log("sendEvent 2");
			saver.save(jsonEvent);
			Log.log("sendEvent 3");
			trySendEvent();
			Log.log("sendEvent 4");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void response(String response, int responseCode) {
		// Synchronized with trySendEvent, so clearing the flag and starting the next send cannot
		// interleave with another attempt.
		hasThread = false;
		// On failure, the head event stays queued and is resent after the delay. On success, the
		// delay resets and the head event is removed before the next try.
		if(responseCode != 200) {
			sleepResendThread();
		}
		else {
			delaySendOffline = Constants.DELAY_RESEND_EVENT;
			saver.removeFirstLine();
			trySendEvent();
		}
	}
	
	// Waits with a doubling delay, capped at 100 seconds, before retrying
	private void sleepResendThread(){
		// The wait runs as a task on the same single-thread executor, so any queued send task runs
		// only after it.
		service.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.log("[sleepResendThread] delay send = " + delaySendOffline);

					// The delay runs 1000, 2000, 4000 and so on up to 64000 ms, then stays at
					// 100000 until a send succeeds. The sleep occupies the single executor thread.
					Thread.sleep(delaySendOffline);
					delaySendOffline = delaySendOffline*2;
					if(delaySendOffline > Constants.MAX_DELAY_RESEND_EVENT){
						delaySendOffline = Constants.MAX_DELAY_RESEND_EVENT;
					}
					// The retry passes through the same checks, so it does nothing if another send
					// is already in flight or the queue is empty.
					trySendEvent();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
