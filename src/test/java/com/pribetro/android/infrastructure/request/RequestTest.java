/*
 * Checks how Request turns its parameter map into a URL-encoded string, and that a Request with no
 * parameters can still be wrapped in a MultipartRequest.
 */
package com.pribetro.android.infrastructure.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pribetro.android.infrastructure.network.request.MultipartRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void parametersAreFormEncodedInOrderWithNullValuesEmpty() {
        // LinkedHashMap keeps insertion order, which the expected string relies on.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", "a b&c");
        params.put("password", null);
        params.put("mission_id", "7");

        Request<Object> request = new Request<Object>(0, "http://host/login", 0, null, null, null, Object.class, params);

        // The ampersand becomes %26 so it cannot split a pair, and the null password still yields
        // its key with nothing after the equals sign.
        assertEquals("username=a+b%26c&password=&mission_id=7", request.getUrlParams());
    }

    @Test
    public void noParametersLeaveTheUrlParamsNullAndStillMakeAnUpload() {
        Request<Object> request = new Request<Object>(0, "http://host/get_devices", 0, null, null, null, Object.class,
                new LinkedHashMap<String, String>());

        assertNull(request.getUrlParams());
        // The test passes as long as this constructor does not throw on a request whose URL params
        // are null.
        new MultipartRequest<Object>(request, "photo.jpg");
    }
}
