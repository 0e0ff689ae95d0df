// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here).
package com.gigya.socialize.android;

import java.util.List;

public interface GSPermissionResultHandler {

    void onResult(boolean granted, Exception exception, List<String> declinedPermissions);
}
