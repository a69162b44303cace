/*
 * Relays EventCallback events to the hunt result screen. A down event sends the result, and an up
 * event shows the message.
 */
package jp.co.bellatix.hunt;

class CallbackRelay implements EventCallback {
    final HuntResultScreen screen;

    CallbackRelay(HuntResultScreen screen) {
        this.screen = screen;
    }

    @Override // jp.co.bellatix.hunt.EventCallback
    public void onDown() {
        this.screen.sendResult();
    }

    @Override // jp.co.bellatix.hunt.EventCallback
    public void onUp() {
        this.screen.showMessage();
    }
}
