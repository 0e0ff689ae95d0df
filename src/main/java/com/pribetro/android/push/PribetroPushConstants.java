package com.pribetro.android.push;

/**
 * Class containing all the GCM keys for retrieving the push notification values
 */
public class PribetroPushConstants {

    /** push notification extra payload key for test1 */
    public static final String PUSH_EXTRA_KEY_TEST_1 = "test1";
    
    /** push notification extra payload key for test2 */
    public static final String PUSH_EXTRA_KEY_TEST_2 = "test2";
    
    /** push notification extra payload key for test3 */
    public static final String PUSH_EXTRA_KEY_TEST_3 = "test3";
    
}
