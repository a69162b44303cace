/*
 * Callback for objects told that a GLTextureManager has changed.
 */
package jp.co.bellatix.gl;

import java.util.EventListener;

public interface ChangeListener extends EventListener {
    /**
     * 変更が行われた
     * @param g イベントを送出したオブジェクトを指定
     */
    public void onChanged(GLTextureManager g);

}
