/*
 * A single compile-time constant; being static final int, it is inlined where it is used.
 */
package jp.co.fentevan.payment;

/**
 * Mode of the host application. Mode 2 is the full game, the one that has the hunt.
 */
public class Host {
	public static final int APP_MODE = 2;
}
