/*
 * Mutable integer width and height pair, zero by default, used for sprite and texture sizes.
 */
package jp.co.bellatix.gl;

/**
 *　GL用独自Sizeクラス。
 */
public class IntSize {

	// 幅
	private int width = 0;
	// 高さ
	private int height = 0;
	
	public IntSize() {
	}

	public IntSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies the values, so setSize on either object leaves the other unchanged.
	 */
	public IntSize(IntSize other) {
		this.width = other.width;
		this.height = other.height;
	}

	public int getWidth() {
		return width;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
