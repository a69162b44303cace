/*
 * Declares the release method each implementing component must provide.
 */
package jp.co.bellatix.gl;

public interface Updatable {

	public void release();
}
