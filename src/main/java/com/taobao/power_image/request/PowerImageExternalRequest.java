/*
 * Adds nothing to PowerImageRequest: the base onLoaded keeps the bitmap and reports success.
 */
package com.taobao.power_image.request;

import java.util.Map;

/**
 * A request whose decoded image the caller reads itself.
 */
public class PowerImageExternalRequest extends PowerImageRequest {

    public PowerImageExternalRequest(Map<String, Object> params) {
        super(params);
    }
}
