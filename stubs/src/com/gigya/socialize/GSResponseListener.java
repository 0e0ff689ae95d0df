// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here).
package com.gigya.socialize;

public interface GSResponseListener {

    void onGSResponse(String method, GSResponse response, Object context);
}
