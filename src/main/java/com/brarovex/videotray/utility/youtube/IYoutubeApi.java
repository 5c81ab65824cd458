package com.brarovex.videotray.utility.youtube;

/**
 * Callback for a request sent through YoutubeUtil.enqueueRequest.
 */
public interface IYoutubeApi<T> {
    /**
     *  Process response got from volley
     * @param response body of the response
     * @param success whether the request succeeded
     */
    void onResponse(String response, boolean success);

    /**
     * Receives an HTTP status, or -1 for an unknown host and 0 for other failures.
     */
    void onNetworkError(int statusCode);
}
