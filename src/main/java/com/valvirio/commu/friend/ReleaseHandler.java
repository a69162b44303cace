package com.valvirio.commu.friend;

/**
 * Pauses the host's title when released.
 */
class ReleaseHandler implements Releasable {
    final FriendListView host;

    ReleaseHandler(FriendListView view) {
        this.host = view;
    }

    @Override
    public void release() {
        this.host.title.pauseAll();
    }
}
