package com.talraren.byclima.service.vocalassistance;

/**
 * Modella la risposta
 * relativa all'API {@link VocalAssistanceApis#validcommunications(String, String, String)}
 */

public class ValidCommunicationsResponse {

    /**
     * Null when the response leaves out the field.
     */
    Integer error;

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

}
