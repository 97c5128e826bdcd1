package com.qualadex.android.network;

/**
 * The outcome of a request: a 2xx status is successful; status 999 means no connection.
 */
public class Response {

    /**
     * 999 lies outside the HTTP status range, so it cannot clash with a real status, and it is
     * never successful.
     */
    public static final int STATUS_NO_CONNECTION = 999;

    public final boolean successful;
    public final int status;
    public final String content;

    public Response(int status, String content) {
        this.successful = status >= 200 && status < 300;
        this.status = status;
        this.content = content;
    }

    @Override
    public String toString() {
        return "Response(status: " + status + ")";
    }
}
