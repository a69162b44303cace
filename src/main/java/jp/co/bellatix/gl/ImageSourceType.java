/*
 * Kinds of source a texture image is made from: InterfaceLayout images or subviews, a file path,
 * or BitmapFactory.
 */
package jp.co.bellatix.gl;

enum ImageSourceType {
    /**
     * InterfaceLayoutの画像から生成
     */
    CreateFrom_InterfaceLayout_Image,
    /**
     * InterfaceLayoutの画像のサブビューから生成
     */
    CreateFrom_InterfaceLayout_ImageSubView,
    /**
     * 指定のパスから画像をロード
     */
    CreateFrom_FilePath,
    /**
     * BitmapFactoryで画像をパース
     */
    CreateFrom_BitmapFactory
}
