/*
 * Lists Wi-Fi networks by ESSID through a view holder on the Wi-Fi cell layout, and looks up a
 * network's position by name. It starts empty, so networks must be added through ArrayAdapter's
 * add methods.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.ui.adapters.viewholders.WiFiNetworkViewHolder;

public class WiFiNetworkAdapter extends ArrayAdapter<NetworkSettings.WiFiNetwork> {
    public WiFiNetworkAdapter(@NonNull Context context) {
        super(context, R.layout.cell_wifi_network, android.R.id.text1);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // super.getView inflates a row or reuses one, and the holder is reused only when that
        // row's tag already holds one.
        View result = super.getView(position, view, parent);

        WiFiNetworkViewHolder networkViewHolder;

        if (result.getTag() instanceof WiFiNetworkViewHolder) {
            networkViewHolder = (WiFiNetworkViewHolder) result.getTag();
        } else {
            networkViewHolder = new WiFiNetworkViewHolder();
            networkViewHolder.bind(result);
        }

        NetworkSettings.WiFiNetwork network = getItem(position);

        // Only the network's ESSID is shown in the row.
        networkViewHolder.populate(network.essId);

        return result;
    }

    /**
     * Linear scan that returns the first position whose essId equals the given name, or -1 when
     * none matches. With networks A, B and C, asking for B returns 1.
     */
    public int getPosition(String essId) {
        for(int i=0; i< getCount(); i++) {
            if (getItem(i).essId.equals(essId)) return i;
        }

        return -1;
    }
}
