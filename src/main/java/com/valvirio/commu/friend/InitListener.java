package com.valvirio.commu.friend;

import com.valvirio.battle.view.FlagCallback;

/**
 * Resets the friend list from the counts in host.friendData once the flag callback fires, whatever
 * isReady holds.
 */
class InitListener implements FlagCallback {
    final FriendListView host;

    InitListener(FriendListView view) {
        this.host = view;
    }

    @Override
    public void onToggle(boolean isReady) {
        // The num and max entries must hold decimal strings; a missing or non-numeric value makes
        // parseInt throw.
        this.host.friendNum = Integer.parseInt((String) this.host.friendData.get("num"));
        this.host.maxFriends = Integer.parseInt((String) this.host.friendData.get("max"));
        // Paging starts over at zero and the list scrolls back to the top before it is rebuilt.
        this.host.page = 0;
        this.host.offset = 0;
        this.host.clearList();
        this.host.friendList.scrollToPoint(new android.graphics.Point(0, 0), false);
        this.host.buildFriendList();
    }
}
