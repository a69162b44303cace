/*
 * Animation kinds; AnimationSet2 checks this to find scale and translate children.
 */
package jp.co.bellatix.gl;

enum AnimationType {
	GLAnimation,
	GLAlphaAnimation,
	GLTranslateAnimation,
	GLScaleAnimation,
	GLRotateAnimation,
	GLRotate3dAnimation,
	GLAnimationSet,
}
