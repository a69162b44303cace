/*
 * Listener for the book's network request. For request type 55, a response whose data is ready is
 * stored on GLBookView and shown in the completion popup over the book layer. Any other result is
 * only logged, and cancellation does nothing.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

import jp.co.bellatix.view.GlUtils;

/**
 * 図鑑の取得で利用するリスナー
 * 取得後のハンドリングも行っています
 */
class BookNetListener implements HuntListener {

  final GLBookView owner;

  BookNetListener(GLBookView main) {
    owner = main;
  }

  public void onCancelled(GameConnection data) {
    switch(data.requestType) {
      case 55: {
        break;
      }
    }
  }

  public void onSelected(GameConnection data) {
    switch(data.requestType) {
      case 55: {
        if(data.isDataReady()) {
          GlUtils.logInfo("BOOK4", String.format("bok210通信成功 %s", data.responseData));

          owner.responseData = null;
          owner.responseData = data.responseData;
          owner.popupView.show(owner.responseData, owner.bookLayer);
        }else{
          GlUtils.logInfo("BOOK4", "bok210通信失敗");
        }
        break;
      }
    }
  }

}
