/*
 * Thread bound to a BaseRunnable. Cancel, kill and stopThread all call stopRunnable, which only
 * clears the runnable's running flag and never interrupts the thread.
 */
package eu.jalvirix.cordless.communication;

public class BaseThread extends Thread{

	private BaseRunnable runnable;
	
	public BaseThread(BaseRunnable runnable){
		super(runnable);
		this.runnable = runnable;
	}
	
	public void stopRunnable(){
		if(runnable != null)
			runnable.stop();
	}

	public void cancel(){
		stopRunnable();
	}

	public void kill(){
		stopRunnable();
	}

	public void stopThread(){
		stopRunnable();
	}

}
