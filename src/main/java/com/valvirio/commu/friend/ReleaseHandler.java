package com.valvirio.commu.friend;

/**
 * Restarts the host's info ticker when the detail page it was handed to is released.
 */
class ReleaseHandler implements Releasable {
    final FriendListView host;

    ReleaseHandler(FriendListView view) {
        this.host = view;
    }

    @Override
    public void release() {
        this.host.infoView.startHideTimer();
    }
}
