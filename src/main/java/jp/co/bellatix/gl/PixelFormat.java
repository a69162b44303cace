package jp.co.bellatix.gl;

/**
 * ピクセルフォーマットを定義します
 */
enum PixelFormat {
    /**
     * BitmapのARGB
     */
    ARGB_Bitmap,
    /**
     * ビッグエンディアンのRGBA
     */
    RGBA_BigEndian,
    /**
     * リトルエンディアンのABGR
     */
    ABGR_LittleEndian
}
