/*
 * Marker type for objects that can act as a GL view's parent; it declares no methods.
 */
package jp.co.bellatix.gl;

public interface GLViewParent
{
}
