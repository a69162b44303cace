/*
 * Immutable record of one tile with its map placement in floats and its bitmap size in pixels.
 */
package jp.co.bellatix.field.quest;

/**
 * One map tile waiting in QuestMarkerManager: its file name, its place and size on the map, and
 * its size in pixels. The scene turns it into a texture once it is ready.
 */
final class MarkerEntry {
	final QuestMarkerManager owner;
	final String name;
	final float x;
	final float y;
	final float width;
	final float height;
	/**
	 * Pixel sizes are kept apart from width and height, which are in map units.
	 */
	final int pixelWidth;
	final int pixelHeight;

	MarkerEntry(QuestMarkerManager owner, String name, float x, float y, float width,
			float height, int pixelWidth, int pixelHeight) {
		this.owner = owner;
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
	}
}
