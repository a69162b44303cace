/*
 * Single-method listener that FrozenEffect calls once its frost sequence has ended.
 */
package jp.co.bellatix.effect;

public interface FinishCallback
{
    abstract void onFinish();
}
