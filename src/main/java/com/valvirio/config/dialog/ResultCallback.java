/*
 * Single-method callback that receives one string message.
 */
package com.valvirio.config.dialog;

public interface ResultCallback{
	void onResult(String message);
}
