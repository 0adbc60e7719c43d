/*
 * Checked exception that ThreadsPool.addThread throws when the given thread is already in the
 * pool.
 */
package eu.jalvirix.cordless.async;

public class ThreadAlreadyInPoolException extends Exception {

	public ThreadAlreadyInPoolException() {
		super("The current thread has already been put in the pool!");
	}
}
