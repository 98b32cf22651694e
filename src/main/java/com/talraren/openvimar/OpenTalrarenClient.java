package com.talraren.openvimar;

// Identifica il client che si vuole connettere

class OpenTalrarenClient {
    String manufacturerTag;
    String clientTag;
    String softwareVersion;

    public OpenTalrarenClient(String m, String c, String v)
    {
        manufacturerTag = m;
        clientTag = c;
        softwareVersion = v;
    }
}
