/*
 * Base for cooperatively cancelled tasks: stop clears the volatile running flag, and run
 * implementations read it to skip later work.
 */
package eu.jalvirix.cordless.communication;

public abstract class BaseRunnable implements Runnable {

	public volatile boolean running = true;
	public volatile boolean finished = false;
	
	public void stop(){
		running = false;
	}
	
	protected abstract void process();
}
