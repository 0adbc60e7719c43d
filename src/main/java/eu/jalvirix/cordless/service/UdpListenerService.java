package eu.jalvirix.cordless.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SahLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UdpListenerService extends Service {

	private Thread udpBroadCastThread;

	private LocalBroadcastManager localBroadcastManager;

	//per riconoscere i pattern di UDP
	private Pattern notifyPattern = Pattern.compile("(\\w+):(\\d+)\n(\\w+):(\\d+)(\n\r\n)?([a-zA-Z].+)?");

	/**
	 * Shared by every receive; datagrams longer than 256 bytes are cut to the buffer length.
	 */
	private byte[] buffer = new byte[256];

	/**
	 * Read by the listener thread on each loop pass and written from other threads, hence
	 * volatile; false ends the loop once the current receive returns or fails.
	 */
	private volatile Boolean listening = true;

	/**
	 * Notify number of the last handled EVENT packet. It starts at 0, so a first packet numbered 0
	 * is treated as a repeat and dropped.
	 */
	private int lastNotifyNumber = 0;
	
	private SahCordlessNotificationManager notificationManager = null;

	//-----------------------------------------------------------------------------------
	//LISTEN FOR BROADCAST
	//-----------------------------------------------------------------------------------
	private void listenForBroadcast(InetAddress broadcastIP, Integer port) throws IOException {

		SahLog.debug("UdpListenerService", " listenAndWaitAndThrowIntent broadcastIP = " + broadcastIP.getHostAddress());

		// The socket is created and joined to the group only when it is absent or closed, so after
		// stopListening the next call builds a fresh one.
		if (CordlessApplication.getInstance().multicastSocket == null || CordlessApplication.getInstance().multicastSocket.isClosed()) {
			CordlessApplication.getInstance().multicastSocket = new MulticastSocket(port);
			CordlessApplication.getInstance().multicastSocket.joinGroup(broadcastIP);
		}

		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		SahLog.debug("UdpListenerService", "Waiting for UDP broadcast");
		// Blocks until a datagram arrives; closing the socket in stopListening makes this throw,
		// which frees the thread.
		CordlessApplication.getInstance().multicastSocket.receive(packet);
		String message = new String(packet.getData(), packet.getOffset(), packet.getLength()).trim();
		SahLog.debug("UdpListenerService", "ricevuto(1): "+message);

		// Verifica se ho ricevuto un pacchetto EVENT dal Frontbox
		if (!TextUtils.isEmpty(message) && message.contains("EVENT")){
			//Controllo se c'è stato un CHG 
			int notifyNumber = Integer.parseInt(message.split("NOTIFY:")[1].split("EVENT")[0].replace('\n',' ').trim());
			// The number is the text between NOTIFY: and EVENT, so NOTIFY:12\nEVENT:300 gives 12.
			// A packet repeating the last number is ignored, and a missing NOTIFY: or bad number
			// throws to the loop in startListenForUdpBroadcast.
			if (notifyNumber == lastNotifyNumber) {
				return;
			} else {
				SahLog.debug("UdpListenerService", "ricevuto: " + message);
				// Stored before the pattern is checked, so a packet that fails to match still
				// counts as handled for its number.
				lastNotifyNumber = notifyNumber;
				Matcher m = notifyPattern.matcher(message);
				if (!m.find()) {
					return;
				}
				SahLog.debug("UdpListenerService", "Notify: " + m.group(2));
				SahLog.debug("UdpListenerService", "Event: " + m.group(4));
				SahLog.debug("UdpListenerService", "Host: " + m.group(6));
				// For the example above, the pattern gives group 2 = 12 and group 4 = 300, so case
				// 300 fires; codes without a case send nothing.
				switch (Integer.parseInt(m.group(4))) {
				case 206:
					SahLog.debug("UdpListenerService", "++ new device connected through wps");
					broadcastIntent("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
					broadcastIntent("eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING");
					break;
				case 300:
				case 310:
					SahLog.debug("UdpListenerService", "++ new device connected event received");
					broadcastIntent("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
					break;
				case 301:
				case 311:
					SahLog.debug("UdpListenerService", "-- device disconnected event received");
					broadcastIntent("eu.jalvirix.cordless.service.ACTION_DEVICE_DISCONNECTED");
				}
			}

		}	
	}

	private void broadcastIntent(String intentToBroadcast){
		SahLog.debug("UdpListenerService", "broadcastIntent: " +  intentToBroadcast);
		// LocalBroadcastManager delivers only to receivers registered with it inside this process.
		localBroadcastManager.sendBroadcast(new Intent(intentToBroadcast));
	}

	private void startListenForUdpBroadcast() {
		SahLog.debug("UdpListenerService","startListenForUDPBroadcast ");

		udpBroadCastThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InetAddress multicastIP = InetAddress.getByName("239.0.1.1");
					SahLog.debug("UdpListenerService", "startListenForUDPBroadcast multicast ip:" + multicastIP.getHostAddress());
					Integer port = 10300;
					// A failure in one receive is logged, and the loop tries again while listening
					// is true, recreating the socket if it was closed.
					while (listening) {
						try {
							listenForBroadcast(multicastIP, port);
						} catch (Exception e) {
							SahLog.error("UdpListenerService", "socket closed, will restart if allowed to");
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					// Reached only by failures outside the inner try, such as resolving the group
					// address.
					SahLog.info("UdpListenerService", "no longer listening for UDP broadcasts cause of error " + e.getMessage());
					stopListening();
				}
			}
		});				
		udpBroadCastThread.start();
	}

	void stopListening() {
		SahLog.debug("UdpListenerService","stop listening...");
		// Cleared before the socket closes, so the receive failure this causes ends the loop
		// rather than restarting it.
		listening = false;
		if (CordlessApplication.getInstance().multicastSocket != null) {
			try {
				CordlessApplication.getInstance().multicastSocket.leaveGroup(InetAddress.getByName("239.0.1.1"));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			CordlessApplication.getInstance().multicastSocket.close();
		}
		try {
			// stopListening can run twice, from onTaskRemoved and again from onDestroy after
			// stopSelf; any exception from unregistering is printed rather than thrown.
			localBroadcastManager.unregisterReceiver(stopReceiver);
		} catch (Exception e){
			e.printStackTrace();
		}

	}
	
	//-----------------------------------------------------------------------------------
	//ANDROID
	//-----------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		SahLog.debug("UdpListenerService","onCreate CALLED");
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
		notificationManager = new SahCordlessNotificationManager(this);
		IntentFilter intentFilter = new IntentFilter("eu.jalvirix.cordless.service.SERVICE_CAN_BE_STOPPED");
    	// Registered here and unregistered in stopListening, so the stop receiver lives from
    	// creation until listening stops.
    	localBroadcastManager.registerReceiver(stopReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		SahLog.debug("UdpListenerService","onDestroy CALLED");
		stopListening();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		stopListening();
		shutdownService();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		SahLog.debug("UdpListenerService","onStartCommand CALLED");
		// Reset because stopListening leaves it false; each start command launches a new listener
		// thread.
		listening = true;
		startListenForUdpBroadcast();
		SahLog.debug("UdpListenerService", "Service started");
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {         
    		String action = intent.getAction();
    		
    		SahLog.debug("UdpListenerService"," onReceive intent = " + action);

			if (action.equalsIgnoreCase("eu.jalvirix.cordless.service.SERVICE_CAN_BE_STOPPED")){

				SahLog.debug("UdpListenerService"," *********** SERVICE_CAN_BE_STOPPED!");
				
				shutdownService();

			}
		}
    };
    
    private void shutdownService(){
    	SahLog.debug("UdpListenerService","stopService CALLED");
    	if (notificationManager != null){
    		// Cancels notification 102 before stopSelf, which in turn leads to onDestroy and
    		// stopListening.
    		notificationManager.cancelNotification(102);
    	}
    	
    	stopSelf();
    }
}
