/*
 * Chooses the fragment, or fragment class, for a device model and, for commands, a command type.
 * getCommandFragment switches on the command first. A few command/model pairs get a dedicated
 * parameters or editor fragment. Everything else goes to getTransmitFragment, which stores the
 * command's string value under the "command" argument and picks a per-model transmit fragment.
 * Several paths can return null, notably getTemperatureEditorFragment for unlisted models and
 * getTransmitFragment for the 2907/2911 models and any unlisted one. Callers must handle null. The
 * remaining methods pick the weekly program editor and the classes for the support and marketing
 * screens.
 */
package com.talraren.byclima.service.ui;

import android.os.Bundle;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractTemperatureEditorFragment;
import com.talraren.byclima.ui.fragments.device.parameters.ManualCommandParametersFragment;
import com.talraren.byclima.ui.fragments.device.parameters.TimedManualCommandParametersFragment;
import com.talraren.byclima.ui.fragments.device.programming.WeeklyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiWeeklyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.settings.MarketingNotificationsFragment;
import com.talraren.byclima.ui.fragments.device.settings.SupportInformationsFragment;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;
import com.talraren.byclima.ui.fragments.device.transmit.SoundDeviceTransmitFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.AntifreezeCommand1913ParametersFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.OffCommand1913ParametersFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.Temperature1913EditorFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.Talraren1913TransmitFragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.CreditReportParametersFragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.Temperature2906EditorFragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.Talraren2906TransmitFragment;
import com.talraren.byclima.ui.fragments.device.talraren2955.Temperature2955EditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.SupportInformationsWiFi29xxFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.TemperatureWiFi29xxEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.TimedManualCommandWiFi29xxParametersFragment;

/**
 * Costruisce i fragment richiesti per i comandi remoti, l'editor della temperatura e il
 * programma settimanale.
 */
public class FragmentBuilder {

    /**
     * Private so the class is used only through its static methods.
     */
    private FragmentBuilder() {
    }

    /**
     * The 2907 and 2911 models share one editor; any model without a case yields null.
     */
    public static AbstractTemperatureEditorFragment getTemperatureEditorFragment(DeviceModel deviceModel) {

        // Switching on a null enum throws NullPointerException, so deviceModel must be non-null
        // here.
        switch (deviceModel) {

            case TALRAREN_1913:
                return new Temperature1913EditorFragment();
            case TALRAREN_2906:
                return new Temperature2906EditorFragment();
            case TALRAREN_2955:
                return new Temperature2955EditorFragment();
            case TALRAREN_2907:
            case TALRAREN_2911:
                return new TemperatureWiFi29xxEditorFragment();

            default:
                return null;
        }
    }

    /**
     * Restituisce il fragment associato al comando specificato.
     *
     * @param deviceModel Modello del dispositivo.
     * @param commandType Tipo di comando associato a questo fragment.
     * @return Il fragment per inserire e inviare o salvare un comando remoto.
     */
    public static AbstractDeviceEditorFragment getCommandFragment(DeviceModel deviceModel, CommandType commandType) {

        // The command type selects the branch; inside each branch the model picks a dedicated
        // fragment or the transmit path.
        switch (commandType) {

            case DEVICE_OFF:
                // Only the 1913 model has an off-parameters screen; other models transmit
                // directly, which yields null for 2907/2911.
                return deviceModel == DeviceModel.TALRAREN_1913
                        ? new OffCommand1913ParametersFragment()
                        : getTransmitFragment(deviceModel, commandType);

            case DEVICE_ANTIFREEZE:
                return deviceModel == DeviceModel.TALRAREN_1913
                        ? new AntifreezeCommand1913ParametersFragment()
                        : getTransmitFragment(deviceModel, commandType);

            // Manual commands always get a parameters fragment and never the transmit path; the
            // default covers 2906, 2955 and any other model.
            case DEVICE_MANUAL:
                switch (deviceModel) {

                    case TALRAREN_1913:
                        return new TimedManualCommandParametersFragment();
                    case TALRAREN_2907:
                    case TALRAREN_2911:
                        return new TimedManualCommandWiFi29xxParametersFragment();
                    default:
                        return new ManualCommandParametersFragment();
                }

            case REPORT_CREDIT:
                // Only 2906 collects credit-report parameters first; other models transmit the
                // command directly.
                return deviceModel == DeviceModel.TALRAREN_2906
                        ? new CreditReportParametersFragment()
                        : getTransmitFragment(deviceModel, commandType);

            // For 2955 the temperature editor is returned, so it must also be an
            // AbstractDeviceEditorFragment. Other models recurse once with PROGRAM, which has no
            // case here and lands in default. For example, SETPOINTS on 1913 gives a
            // Talraren1913TransmitFragment whose "command" argument holds PROGRAM's value, not
            // SETPOINTS.
            case SETPOINTS:
                return deviceModel == DeviceModel.TALRAREN_2955
                        ? getTemperatureEditorFragment(deviceModel)
                        : getCommandFragment(deviceModel, CommandType.PROGRAM);

            // Any command without its own case is sent straight to the model's transmit fragment.
            default:
                return getTransmitFragment(deviceModel, commandType);
        }
    }

    /**
     * Restituisce il fragment associato alla trasmissione del comando specificato.
     */
    public static AbstractDeviceTransmitFragment getTransmitFragment(DeviceModel deviceModel, CommandType commandType) {

        // Imposta il comando sui parametri del fragment
        final Bundle parameters = new Bundle();
        // The bundle is filled even when no fragment ends up being created.
        parameters.putString("command", commandType.getValue());

        // Istanzia il fragment in base al modello del dispositivo
        final AbstractDeviceTransmitFragment transmitFragment;
        switch (deviceModel) {

            case TALRAREN_1913:
                transmitFragment = new Talraren1913TransmitFragment();
                break;
            case TALRAREN_2906:
                transmitFragment = new Talraren2906TransmitFragment();
                break;
            case TALRAREN_2955:
                transmitFragment = new SoundDeviceTransmitFragment();
                break;

            // The WiFi models and any unlisted model have no transmit fragment, so null is
            // returned.
            case TALRAREN_2907:
            case TALRAREN_2911:
            default:
                transmitFragment = null;
        }

        // Se ho scelto un fragment, imposto i parametri
        if (transmitFragment != null) {
            // Arguments are attached right after construction, before any caller can add the
            // fragment.
            transmitFragment.setArguments(parameters);
        }

        return transmitFragment;
    }

    /**
     * Restituisce il fragment contenente l'editor del programma per il dispositivo indicato.
     *
     * @param deviceModel Modello del dispositivo associato al programma da editare.
     * @return Il fragment contentente l'editor del programma.
     */
    public static AbstractDeviceEditorFragment getProgramEditorFragment(DeviceModel deviceModel) {

        // Only the two WiFi models get the WiFi editor; every other model, null included, gets the
        // generic one.
        if (deviceModel == DeviceModel.TALRAREN_2907 || deviceModel == DeviceModel.TALRAREN_2911) {
            return new WiFiWeeklyProgramEditorFragment();
        }

        return new WeeklyProgramEditorFragment();
    }

    /**
     * Restituisce la classe esatta da istanziare in base al dispositivo selezionato nelle
     * informazioni di supporto.
     */
    public static Class<? extends SupportInformationsFragment> getSupportInformationsFragmentClass(DeviceModel deviceModel) {

        // A null model skips the switch and falls through to the generic class, avoiding the
        // switch's NullPointerException.
        if (deviceModel != null) {
            switch (deviceModel) {
                case TALRAREN_2907:
                case TALRAREN_2911:
                    return SupportInformationsWiFi29xxFragment.class;

                default:
                    break;
            }
        }

        return SupportInformationsFragment.class;
    }

    /**
     * Restituisce la classe da istanziare per le notifiche di marketing.
     */
    public static Class<? extends MarketingNotificationsFragment> getMarketingNotificationsFragmentClass(DeviceModel deviceModel) {

        // deviceModel is not consulted, so every model gets the same class.
        return MarketingNotificationsFragment.class;
    }
}
