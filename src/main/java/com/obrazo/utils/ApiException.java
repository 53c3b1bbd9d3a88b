package com.obrazo.utils;

import java.io.IOException;

import retrofit2.Response;

/**
 * Unchecked wrapper for request failures; kind tells which of url, response and cause are set.
 */
@SuppressWarnings("serial")
public class ApiException extends RuntimeException {

    /**
     * Identifies the event kind which {@link ApiException} represents.
     */
    public enum Kind {
        /** An {@link IOException} occurred while communicating to the server. */
        NETWORK,
        /** An HTTP error response was received from the server. */
        HTTP,
        /** Any other error that occurred while executing a request. */
        UNEXPECTED
    }

    /**
     * The message is status code plus reason phrase, e.g. "404 Not Found". HTTP errors carry no
     * cause.
     */
    public static ApiException httpError(String url, Response response) {
        String message = response.code() + " " + response.message();
        return new ApiException(message, url, response, Kind.HTTP, null);
    }

    /**
     * Network and unexpected errors have null url and response; the original throwable becomes the
     * cause.
     */
    public static ApiException networkError(IOException exception) {
        return new ApiException(exception.getMessage(), null, null, Kind.NETWORK, exception);
    }

    public static ApiException unexpectedError(Throwable exception) {
        return new ApiException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception);
    }

    public final Kind kind;
    public final String url;
    public final Response response;

    public ApiException(String message, String url, Response response, Kind kind,
                        Throwable exception) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
    }

    /** The request URL which produced the error. */
    public String getUrl() {
        return url;
    }

    /** Response object containing status code, headers, body, etc. */
    public Response getResponse() {
        return response;
    }

    /** The event kind which triggered this error. */
    public Kind getKind() {
        return kind;
    }

}
