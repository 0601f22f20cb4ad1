package io.agora;

import android.content.Context;

/**
 * Stand-in for the Agora signalling engine, which has no build that runs on a JVM. Written from
 * AgoraUtil's calls only: one engine, which remembers the account logged in.
 */
public class AgoraAPIOnlySignal {
    private static AgoraAPIOnlySignal instance;

    private String account;

    public static synchronized AgoraAPIOnlySignal getInstance(Context context) {
        if (instance == null) {
            instance = new AgoraAPIOnlySignal();
        }
        return instance;
    }

    public void login(String account) {
        this.account = account;
    }

    /** The account logged in, null before any login. */
    public String getAccount() {
        return account;
    }
}
