/*
 * Keeps a list of threads so they can be interrupted together. addThread refuses a thread already
 * present, and interruptAll interrupts the live ones and empties the list.
 */
package eu.jalvirix.cordless.async;

import java.util.ArrayList;
import java.util.Iterator;

public class ThreadsPool {
	private ArrayList<Thread> threads = new ArrayList<Thread>();

	public void addThread(Thread thread) throws ThreadAlreadyInPoolException {
		if (thread != null) {
			// indexOf compares with equals, and a null thread is ignored without error.
			if (-1 != threads.indexOf(thread)) {
				throw new ThreadAlreadyInPoolException();
			}
			threads.add(thread);
		}
	}

	public boolean removeThread(Thread thread) {
		if (thread != null) {
			return threads.remove(thread);
		} else {
			return false;
		}
	}

	public void interruptAll() {
		try {
			Iterator<Thread> iterator = threads.iterator();
			while (iterator.hasNext()) {
				Thread t = iterator.next();
				// Threads that have already finished are not interrupted but are still removed
				// from the list.
				if (true == t.isAlive()) {
					t.interrupt();
				}
				iterator.remove();
			}
		} catch (Exception e) {

		}

	}
}
