/*
 * MapScene callbacks: surface ready, marker touched, frame drawn after refresh.
 */
package jp.co.bellatix.field.quest;

interface MapSceneListener {
    void onReady();
    void onMove(int x, int y);
    void onComplete();
}
