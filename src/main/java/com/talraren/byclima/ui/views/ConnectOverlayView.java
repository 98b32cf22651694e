/*
 * The overlay only shows and hides its children; what it shows comes from the listener, which
 * supplies the device name and current PIN and receives the menu, troubleshooting and PIN actions.
 * The owner sets the listener and then calls setOverlayVisibility with each new connection state.
 * Each call rebuilds the whole overlay from that state. Without a listener, the buttons do nothing
 * and the name and PIN fields show empty.
 */
package com.talraren.byclima.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.service.ValidationUtilities;

/**
 * Covers the WiFi device page while the device is not connected: a spinner while connecting, a
 * message for each failure, the PIN field when the device refused the PIN and the troubleshooting
 * button when it cannot be reached. The device name and a menu button stay on top.
 */
public class ConnectOverlayView extends FrameLayout {

    /**
     * HIDDEN makes the whole view GONE. Every other value shows the overlay with its own message,
     * and LOADING, PIN_ERROR and UNREACHABLE each also reveal one extra child.
     */
    public enum OverlayVisibility {
        HIDDEN,
        LOADING,
        MAX_CONNECTIONS,
        OFFLINE,
        PIN_ERROR,
        UNREACHABLE
    }

    public interface ConnectOverlayViewListener {
        String getDeviceName();

        String getCurrentPinValue();

        void onPinChange(EditText pinEditText, String pin);

        void onTroubleshootingClicked();

        void onMenuClicked();
    }

    /**
     * May be null at any time; every use checks it first.
     */
    private ConnectOverlayViewListener listener;

    private TextView deviceNameTextView;
    private View progressView;
    private TextView messageTextView;
    private View pinLayout;
    private EditText pinEditText;
    private Button troubleshootingButton;

    public ConnectOverlayView(Context context) {
        super(context);
        init();
    }

    public ConnectOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors.
     */
    private void init() {
        inflate(getContext(), R.layout.view_connect_overlay, this);
        setBackgroundColor(0xE0202020);
        // Touches stop here, so the page under the overlay can't be used.
        setClickable(true);

        deviceNameTextView = findViewById(R.id.overlay_device_name);
        progressView = findViewById(R.id.overlay_progress);
        messageTextView = findViewById(R.id.overlay_message);
        pinLayout = findViewById(R.id.overlay_layout_pin);
        pinEditText = findViewById(R.id.overlay_field_pin);
        troubleshootingButton = findViewById(R.id.overlay_button_troubleshooting);

        findViewById(R.id.overlay_button_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClicked();
                }
            }
        });
        troubleshootingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTroubleshootingClicked();
                }
            }
        });
        // Reports only a PIN that checkPin accepts. It passes the trimmed text together with the
        // field itself, so the listener can work on the field.
        findViewById(R.id.overlay_button_pin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && ValidationUtilities.checkPin(getContext(), pinEditText)) {
                    listener.onPinChange(pinEditText, pinEditText.getText().toString().trim());
                }
            }
        });

        // Runs before any listener can be set, which is safe because HIDDEN returns before the
        // listener is read.
        setOverlayVisibility(OverlayVisibility.HIDDEN);
    }

    public void setConnectOverlayViewListener(ConnectOverlayViewListener listener) {
        this.listener = listener;
    }

    /**
     * Example: PIN_ERROR hides the spinner and troubleshooting button, shows the PIN layout, sets
     * the PIN message, refills the field and finally makes the overlay visible.
     */
    public void setOverlayVisibility(OverlayVisibility visibility) {
        if (visibility == OverlayVisibility.HIDDEN) {
            setVisibility(GONE);
            return;
        }

        // The name is read again on every call, so each state shows the listener's current name.
        String deviceName = listener != null ? listener.getDeviceName() : null;
        deviceNameTextView.setText(deviceName);

        progressView.setVisibility(visibility == OverlayVisibility.LOADING ? VISIBLE : GONE);
        pinLayout.setVisibility(visibility == OverlayVisibility.PIN_ERROR ? VISIBLE : GONE);
        troubleshootingButton.setVisibility(visibility == OverlayVisibility.UNREACHABLE ? VISIBLE : GONE);

        switch (visibility) {
            case LOADING:
                messageTextView.setText(R.string.connect_overlay_loading);
                break;
            case MAX_CONNECTIONS:
                messageTextView.setText(R.string.connect_overlay_max_connections);
                break;
            case OFFLINE:
                messageTextView.setText(R.string.connect_overlay_offline);
                break;
            case PIN_ERROR:
                messageTextView.setText(R.string.connect_overlay_pin_error);
                // The field starts from the PIN in use, so the user can correct it.
                pinEditText.setText(listener != null ? listener.getCurrentPinValue() : null);
                // Clears any error still on the field from an earlier attempt.
                pinEditText.setError(null);
                break;
            case UNREACHABLE:
                // A null name is replaced by an empty string, so the formatted message never reads
                // "null".
                messageTextView.setText(getContext().getString(R.string.wifi_device_overlay_unavailable,
                        deviceName != null ? deviceName : ""));
                break;
            // Only HIDDEN reaches this branch, and it has already returned above.
            default:
                break;
        }

        // Made visible only after every child and the message are set for the new state.
        setVisibility(VISIBLE);
    }
}
