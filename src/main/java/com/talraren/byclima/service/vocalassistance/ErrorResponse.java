package com.talraren.byclima.service.vocalassistance;

/**
 * Error body returned by the vocal assistance APIs ({@link VocalAssistanceApis}).
 */
public class ErrorResponse {

    /**
     * Filled by name from the error body, so the field names must match its keys.
     */
    String error;

    String message;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
