package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Replacement for okhttputils 2.x's string callback (the library is not served here): the response
 * body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
