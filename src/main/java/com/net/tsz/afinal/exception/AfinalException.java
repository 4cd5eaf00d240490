/*
 * Unchecked exception type adding nothing beyond RuntimeException.
 */
package com.net.tsz.afinal.exception;

public class AfinalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
