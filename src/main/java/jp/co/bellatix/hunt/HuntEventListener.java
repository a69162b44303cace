/*
 * Callbacks for start, named events, shot results as a TileSet, and end.
 */
package jp.co.bellatix.hunt;

interface HuntEventListener
  {
    void onStart();
    
    void onEvent(String str);
    
    void onShot(TileSet result);
    
    void onEnd();
}
