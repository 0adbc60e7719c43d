/*
 * Starts the application's service on its own thread, passing the application's serviceIntent to
 * startService.
 */
package eu.jalvirix.cordless.application;

class StartServiceThread extends Thread {
	final CordlessApplication application;
	
	StartServiceThread(CordlessApplication application, String name) {
		super(name);
		this.application = application;
	}
	
	@Override
	public void run() {
		application.startService(application.serviceIntent);
	}
}
