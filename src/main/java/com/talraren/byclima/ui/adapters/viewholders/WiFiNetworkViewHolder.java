/*
 * Caches the network name view of a WiFi list row: bind stores the holder as the cell's tag, and
 * populate sets the name on reuse.
 */
package com.talraren.byclima.ui.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

/**
 * Holds the network name of a cell_wifi_network row.
 */
public class WiFiNetworkViewHolder {
    private TextView essIdTextView;

    public void bind(View cell) {
        essIdTextView = cell.findViewById(android.R.id.text1);
        cell.setTag(this);
    }

    public void populate(String essId) {
        essIdTextView.setText(essId);
    }
}
