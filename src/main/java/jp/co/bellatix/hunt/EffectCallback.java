/*
 * Receives a call when the hunt result effect starts and another when it ends.
 */
package jp.co.bellatix.hunt;

interface EffectCallback {
    void onEffectEnd();

    void onEffectStart();
}
