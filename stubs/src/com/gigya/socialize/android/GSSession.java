// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here).
package com.gigya.socialize.android;

public class GSSession {

    private boolean mValid;

    void setValid(boolean valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }
}
