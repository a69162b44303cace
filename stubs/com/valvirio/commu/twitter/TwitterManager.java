/*
 * Stand-in for the Twitter sign-in and post service that InviteView uses (com.valvirio.commu.twitter
 * is not in the tree). There is no Twitter service here, so it signs nobody in by itself: login
 * answers onTwitterLoginError and tweet answers onTweetError. Only a test's own call to setAnswer
 * changes that: ANSWER_CANCEL makes login end as cancelled (onTwitterLoginDone), ANSWER_OK signs in
 * (showTwitterModal) and lets the signed-in user's tweets through (onTweetSuccess; the text is kept
 * in getTweets()). A tweet's answer comes later, on the main thread, as the service's would.
 */
package com.valvirio.commu.twitter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class TwitterManager {

    public static final int ANSWER_NONE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_OK = 2;

    private static int answer = ANSWER_NONE;
    private static final ArrayList<String> tweets = new ArrayList<>();
    private static TwitterManager instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TwitterListener delegate = null;
    private boolean loggedIn = false;

    /** For tests only: how the (absent) service answers from now on. */
    public static synchronized void setAnswer(int value) {
        answer = value;
    }

    /** The texts tweeted so far. */
    public static synchronized ArrayList<String> getTweets() {
        return new ArrayList<>(tweets);
    }

    public static synchronized TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    public void setDelegate(TwitterListener delegate) {
        this.delegate = delegate;
    }

    public void login() {
        int value;
        synchronized (TwitterManager.class) {
            value = answer;
        }
        loggedIn = value == ANSWER_OK;
        if (delegate == null) {
            return;
        }
        if (loggedIn) {
            delegate.showTwitterModal();
        } else if (value == ANSWER_CANCEL) {
            delegate.onTwitterLoginDone();
        } else {
            delegate.onTwitterLoginError();
        }
    }

    public void tweet(final String text) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                synchronized (TwitterManager.class) {
                    if (loggedIn && answer == ANSWER_OK) {
                        tweets.add(text);
                        ok = true;
                    }
                }
                final boolean sent = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate == null) {
                            return;
                        }
                        if (sent) {
                            delegate.onTweetSuccess();
                        } else {
                            delegate.onTweetError();
                        }
                    }
                });
            }
        }.start();
    }

    public void release() {
        delegate = null;
    }
}
