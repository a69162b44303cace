/*
 * A scroll controller tied to a GLBookView, constructed with setInverted(true) and an empty fling
 * override, so a fling does nothing here.
 */
package jp.co.bellatix.bookcard;

import android.content.Context;

import jp.co.bellatix.gesture.TouchScrollController;

final class MenuView extends TouchScrollController {
    final GLBookView owner;

    public MenuView(GLBookView decorator, Context context) {
        super(context);
        owner = decorator;
        setInverted(true);
    }

    @Override
    protected void fling(float x, float y) {
    }
}
