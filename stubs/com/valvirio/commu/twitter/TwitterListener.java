/*
 * Stand-in for the Twitter sign-in/post outcomes that InviteView listens to (the first commit imports
 * com.valvirio.commu.twitter, which is not in the tree). Only the calls InviteView implements.
 */
package com.valvirio.commu.twitter;

public interface TwitterListener {
    // ログイン成功: 投稿確認を表示
    void showTwitterModal();
    // ログイン失敗
    void onTwitterLoginError();
    // ログインせずに終わった (キャンセル)
    void onTwitterLoginDone();
    // 投稿成功
    void onTweetSuccess();
    // 投稿失敗
    void onTweetError();
}
