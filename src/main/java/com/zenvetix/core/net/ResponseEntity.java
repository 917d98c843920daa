package com.zenvetix.core.net;

import org.json.JSONObject;

/**
 * Entity to store response code and response data(JSON)
 */

public class ResponseEntity {
    /**
     * This is null whenever code is 0.
     */
    public JSONObject data;
    /**
     * This is the HTTP status, or 0 when the request failed or the body was not a JSON object.
     */
    public int code;
}
