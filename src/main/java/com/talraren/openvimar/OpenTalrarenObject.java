package com.talraren.openvimar;

import java.util.HashMap;

/**
 * @brief Oggetto OpenTalraren che contiene una mappa di OpenTalrarenItem
 * indicizzata per nome.
 */

public class OpenTalrarenObject extends com.talraren.openvimar.OpenTalrarenItem {

    /**
     * Items are keyed by name, so a second item with the same name replaces the first.
     */
    private HashMap<String, OpenTalrarenItem> items = new HashMap<String, OpenTalrarenItem>();

    public OpenTalrarenObject() {

    }

    public OpenTalrarenObject(int owId) {
        // owId is passed to OpenTalrarenItem; VCloud sets it to the device object ID.
        super(owId);
    }

    public HashMap<String, OpenTalrarenItem> getItems() {
        return items;
    }

    public void setItems(HashMap<String, OpenTalrarenItem> items) {
        // The map is stored as given, so later changes made by the caller show up in this object.
        this.items = items;
    }

}
