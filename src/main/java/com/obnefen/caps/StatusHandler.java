package com.obnefen.caps;

/**
 * Status handler class intended for the asynchronous operations. It will assist
 * with the execution of the asynchronous operations.
 * 
 */
public interface StatusHandler {
	
	/**
	 * Called when the operations is executed with success. It will allow the
	 * client to proceed with the operation.
	 * 
	 * @param result
	 *            the result of the operation.
	 */
	void success(Object result);

	/**
	 * The asynchronous operation fails with an exception.
	 * 
	 * @param exception
	 *            the exception occurs as the result of the operation.
	 */
	void error(Exception exception);

	/**
	 * The request is stopped.
	 */
	void cancelled();
}
