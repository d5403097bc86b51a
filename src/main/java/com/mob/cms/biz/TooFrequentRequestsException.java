/*
 * Signals a write refused by the per-function request frequency limit.
 */
package com.mob.cms.biz;

public class TooFrequentRequestsException extends Exception {

	private static final long serialVersionUID = 5646636100440428577L;

}
