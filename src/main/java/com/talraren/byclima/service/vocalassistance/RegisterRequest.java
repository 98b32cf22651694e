package com.talraren.byclima.service.vocalassistance;

/**
 * Body of {@link VocalAssistanceApis#register} and {@link VocalAssistanceApis#updatepwd}. Field
 * names follow the query parameters of the same service (cronoid, appid).
 */
public class RegisterRequest {

    /**
     * These lowercase names are what goes out in the body; renaming a field changes the request.
     */
    String cronoid;

    String pin;

    String appid;

    public RegisterRequest(String cronoId, String pin, String appId) {
        this.cronoid = cronoId;
        this.pin = pin;
        this.appid = appId;
    }
}
