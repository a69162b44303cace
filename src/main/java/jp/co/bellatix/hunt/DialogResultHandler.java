/*
 * Handles the outcome of a GameConnection request for the hunt result screen, holding the request
 * in the screen's resultRequest while it is handled. A selection with ready data is routed by
 * requestType, and a cancellation only clears the request.
 */
package jp.co.bellatix.hunt;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.LocalizedStrings;

import java.util.Iterator;

class DialogResultHandler implements HuntListener {
    final HuntResultScreen screen;

    DialogResultHandler(HuntResultScreen screen) {
        this.screen = screen;
    }

    @Override // com.valvirio.battle.HuntListener
    public void onSelected(GameConnection r) {
        TileSet sel = this.screen.battleView.getTileSet();
        // A selection whose data is not ready is ignored entirely, and resultRequest keeps
        // whatever value it had before.
        if (r.isDataReady()) {
            this.screen.resultRequest = r;
            switch (r.requestType) {
                case 10:
                    Iterator it = sel.layers.iterator();
                    Card target = null;
                    while (it.hasNext()) {
                        Card card = (Card) it.next();
                        // The scan keeps the first card of type 2. After that, card.getType() always
                        // equals target.getType(), so later type-2 cards never replace it.
                        if (card.getType() == 2 && (target == null || card.getType() != target.getType())) {
                            target = card;
                        }
                    }
                    // If the tile set's layers hold no type-2 card, the screen shows its result
                    // and returns; resultRequest stays set on this path.
                    if (target == null) {
                        this.screen.showResult();
                        return;
                    }
                    String msg = "";
                    if (target.getType() == 2) {
                        msg = String.format(LocalizedStrings.get("mvm_hunt1"), target.name);
                    } else if (target.getType() == 3) {
                        msg = String.format(LocalizedStrings.get("mvm_hunt3"), target.name);
                    } else {
                        msg = String.format(LocalizedStrings.get("mvm_hunt2"), target.name);
                    }
                    // The new connection reports back through the screen's requestListener. The
                    // movement message is queued before retryOrSave runs, and resultRequest is not
                    // cleared on this path.
                    GameConnection connection = new GameConnection();
                    connection.listener = this.screen.requestListener;
                    connection.requestMovement(msg);
                    connection.retryOrSave();
                    return;
                // Type 13 shows the result before the stored request's state is cleared and
                // dropped; any other type is only cleared.
                case 13:
                    this.screen.showResult();
                    this.screen.resultRequest.clearState();
                    this.screen.resultRequest = null;
                    return;
                default:
                    this.screen.resultRequest.clearState();
                    this.screen.resultRequest = null;
                    return;
            }
        }
    }

    @Override // com.valvirio.battle.HuntListener
    public void onCancelled(GameConnection r) {
        // The request is stored and then cleared at once, so resultRequest ends up null whatever
        // the request type.
        this.screen.resultRequest = r;
        int code = r.requestType;
        this.screen.resultRequest.clearState();
        this.screen.resultRequest = null;
    }
}
