/*
 * Builds an HTTP client whose HTTPS connections trust the certificates in a BKS key store read
 * from the app's assets. Its connection manager registers plain sockets on port 80 and an SSL
 * socket factory on port 443 over a single-connection manager. The key store is cached in static
 * fields shared by every instance, and is reloaded only when the asset name derived from the cloud
 * address changes.
 */
package com.talraren.openvimar;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class TalrarenHttpClient extends DefaultHttpClient {
    final Context context;
    /**
     * Asset name that the cached trusted store was loaded from, shared by all instances.
     */
    static String address="";
    static KeyStore trusted;

    public TalrarenHttpClient(Context context, HttpParams params) {
        super(params);
        this.context = context;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        try {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", newSslSocketFactory(), 443));
            return new SingleClientConnManager(getParams(), registry);
        } catch (Exception e) {
            Log.e("TalrarenHttpClient: createClientConnectionManager exception", e.getLocalizedMessage());
            return null;
        }
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            // The trust store asset is named after the host of the cloud address
            String tmpKey=OpenTalrarenManager.VCloudAddress.split("/")[2]+".bks";
            if ((!(address.contentEquals(tmpKey)))|| (trusted == null)){
                address=tmpKey;

                trusted = KeyStore.getInstance("BKS");
                InputStream in = context.getAssets().open(address);
                try {
                    trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
                } finally {
                    in.close();
                }
            }
            return new SSLSocketFactory(trusted);
        } catch (Exception e) {
            Log.e("TalrarenHttpClient: newSslSocketFactory exception", e.getLocalizedMessage());
            throw new AssertionError(e);
        }
    }
}
