package com.talraren.openvimar;

import java.util.HashMap;

// Callback con il risultato della ricerca dei device
public interface SearchItf {
    /**
     * The map holds the devices found in the search, keyed by uniqueID.
     */
    void onSearchResult(HashMap<String, ServerInfo> hashServerInfo);
}
