// Stand-in for the Facebook SDK 3.x (a sign-in service that is not rebuilt here).
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
