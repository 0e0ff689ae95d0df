// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here).
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {

    public GSKeyNotFoundException(String key) {
        super("Key not found: " + key);
    }
}
