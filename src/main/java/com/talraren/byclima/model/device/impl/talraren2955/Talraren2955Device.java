/*
 * Models one thermostat that is configured by sound. It adds an energy probe settings group to the
 * inherited ones and starts from the shared defaults. Each get...Command method gathers byte
 * payloads through Talraren2955CommandBuilder, most of them with a current-time command in front
 * when time sync is on. It passes them to createSoundPackets, which numbers, frames and checksums
 * each payload through Decoder and merges the resulting WAV audio into one byte array. The parcel
 * code writes and reads the energy probe settings after the superclass data.
 */
package com.talraren.byclima.model.device.impl.talraren2955;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractSoundDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.sound.Decoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Talraren2955Device extends AbstractSoundDevice {

    public static final AbstractDevice.DeviceDescriptor DESCRIPTOR = new AbstractSoundDevice.SoundDeviceDescriptor() {
        @Override
        public DeviceModel getModel() {
            return DeviceModel.TALRAREN_2955;
        }

        @Override
        public AbstractDevice.DeviceModelType getModelType() {
            return AbstractDevice.DeviceModelType.CLIMA_CHRONO;
        }

        @Override
        public String getModelDescription(Context context) {
            return context.getString(R.string.device_modeldescription_2955);
        }

        @Override
        public String getUserManualUrl(Context context) {
            return context.getString(R.string.device_manualurl_2955);
        }
    };

    /**
     * getInstance runs during class initialisation, so all devices share one defaults object and
     * its event maps.
     */
    public static final Talraren2955Defaults DEFAULTS = Talraren2955Defaults.getInstance();

    public static final Parcelable.Creator<Talraren2955Device> CREATOR = new Parcelable.Creator<Talraren2955Device>() {
        @Override
        public Talraren2955Device createFromParcel(Parcel parcel) {
            return new Talraren2955Device(parcel);
        }

        @Override
        public Talraren2955Device[] newArray(int size) {
            return new Talraren2955Device[size];
        }
    };

    private final EnergyProbeSettings energyProbeSettings;

    @Override
    public AbstractDevice.DeviceDescriptor getDeviceDescriptor() {
        return DESCRIPTOR;
    }

    /**
     * Order matters: energyProbeSettings and the WeeklyProgram must exist before apply runs,
     * because apply writes the probe settings and resets device.getProgram().
     */
    public Talraren2955Device() {
        super();
        energyProbeSettings = new EnergyProbeSettings();
        setProgram(new WeeklyProgram());
        getDefaults().apply(this);
    }

    public EnergyProbeSettings getEnergyProbeSettings() {
        return energyProbeSettings;
    }

    @Override
    public Talraren2955Defaults getDefaults() {
        return DEFAULTS;
    }

    @Override
    public byte[] getAllSettingsCommand(Context context, boolean includeThermoregulation) {
        final ArrayList<Byte> command1 = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command1);

        if (includeThermoregulation)
            Talraren2955CommandBuilder.appendTempRegulationSettingsCommand(getTempRegulationSettings(), command1);

        final ArrayList<Byte> command2 = new ArrayList<>();
        Talraren2955CommandBuilder.appendProgramCommand(this, command2);

        final ArrayList<Byte> command3 = new ArrayList<>();
        Talraren2955CommandBuilder.appendAdvancedSettingsCommand(getAdvancedSettings(), command3);
        Talraren2955CommandBuilder.appendSoundAspectSettingsCommand(getSoundAspectSettings(), command3);

        final EnergyProbeSettings energyProbeSettings = getEnergyProbeSettings();
        // With thermoregulation, the full probe, external probe and multifunctional input settings
        // go out. Without it, the probe settings go out in reduced form (false), and only if at
        // least one of the three probes is enabled.
        if (includeThermoregulation) {
            Talraren2955CommandBuilder.appendEnergyProbeSettingsCommand(energyProbeSettings, true, command3);
            Talraren2955CommandBuilder.appendExternalProbeSettingsCommand(getExternalProbeSettings(), command3);
            Talraren2955CommandBuilder.appendMultifunctionalInputSettingsCommand(getMultifunctionalInputSettings(), command3);
        } else if (energyProbeSettings.isProbe1Enabled() || energyProbeSettings.isProbe2Enabled() || energyProbeSettings.isProbe3Enabled()) {
            Talraren2955CommandBuilder.appendEnergyProbeSettingsCommand(energyProbeSettings, false, command3);
        }

        final List<List<Byte>> list = new ArrayList<>(3);
        list.add(command1);
        list.add(command2);
        list.add(command3);

        return createSoundPackets(context, list);
    }

    @Override
    public byte[] getCreationSettingsCommand(Context context, boolean includeThermoregulation) {
        final ArrayList<Byte> command1 = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command1);

        if (includeThermoregulation)
            Talraren2955CommandBuilder.appendThermoregulationCommand(getTempRegulationSettings().getThermoregulationMode(), command1);

        final ArrayList<Byte> command2 = new ArrayList<>();
        Talraren2955CommandBuilder.appendProgramCommand(this, command2);

        final List<List<Byte>> list = new ArrayList<>(2);
        list.add(command1);
        list.add(command2);

        return createSoundPackets(context, list);
    }

    @Override
    public byte[] getProgramCommand(final Context context) {
        final ArrayList<Byte> command = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command);

        Talraren2955CommandBuilder.appendProgramCommand(this, command);
        return createSoundPacket(context, command);
    }

    @Override
    public byte[] getSetPointsCommand(final Context context) {
        final ArrayList<Byte> command = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command);

        Talraren2955CommandBuilder.appendSetPointsCommand(this, command);
        return createSoundPacket(context, command);
    }

    /**
     * Unlike the other command methods, this one sends the time whatever the time-sync setting is.
     */
    @Override
    public byte[] getCurrentTimeCommand(final Context context) {
        final ArrayList<Byte> command = new ArrayList<>();
        Talraren2955CommandBuilder.appendCurrentTimeCommand(command);
        return createSoundPacket(context, command);
    }

    @Override
    public byte[] getAdvancedSettingsCommand(Context context, boolean includeThermoregulation) {
        final ArrayList<Byte> command = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command);

        Talraren2955CommandBuilder.appendAdvancedSettingsCommand(getAdvancedSettings(), command);

        // With thermoregulation there are two packets. The regulation settings come first, and
        // then the time, advanced settings and, in heating mode only, the set points, which are
        // added to that second packet.
        if (includeThermoregulation) {
            final ArrayList<Byte> command2 = new ArrayList<>();
            Talraren2955CommandBuilder.appendTempRegulationSettingsCommand(getTempRegulationSettings(), command2);

            if (getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.HEATING)
                Talraren2955CommandBuilder.appendSetPointsCommand(this, command);

            final List<List<Byte>> list = new ArrayList<>(2);
            list.add(command2);
            list.add(command);
            return createSoundPackets(context, list);
        } else {
            return createSoundPacket(context, command);
        }
    }

    @Override
    public byte[] getEnergyProbeSettingsCommand(final Context context, final boolean includeMoreSettings) {
        final ArrayList<Byte> command = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command);

        Talraren2955CommandBuilder.appendEnergyProbeSettingsCommand(getEnergyProbeSettings(), includeMoreSettings, command);
        return createSoundPacket(context, command);
    }

    @Override
    public byte[] getExternalProbeMultifunctionalInSettingsCommand(final Context context) {
        final ArrayList<Byte> command = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command);

        Talraren2955CommandBuilder.appendExternalProbeSettingsCommand(getExternalProbeSettings(), command);
        Talraren2955CommandBuilder.appendMultifunctionalInputSettingsCommand(getMultifunctionalInputSettings(), command);
        return createSoundPacket(context, command);
    }

    @Override
    public byte[] getSoundAspectSettingsCommand(final Context context) {
        final ArrayList<Byte> command = new ArrayList<>();

        if (getAdvancedSettings().isTimeSync())
            Talraren2955CommandBuilder.appendCurrentTimeCommand(command);

        Talraren2955CommandBuilder.appendSoundAspectSettingsCommand(getSoundAspectSettings(), command);
        return createSoundPacket(context, command);
    }

    /**
     * Wraps one payload as a one-packet list, so its header carries packet 1 of 1.
     */
    private static byte[] createSoundPacket(final Context context, final List<Byte> payload) {
        final List<List<Byte>> list = new ArrayList<>(1);
        list.add(payload);
        return createSoundPackets(context, list);
    }

    // Frames each payload with a header and CRC16, converts it to WAV audio and merges all packets.
    private static byte[] createSoundPackets(final Context context, final List<List<Byte>> payloads) {
        // The packet count and the payload sizes are cast to byte for the header, so each is only
        // carried correctly up to 127.
        final int packets = payloads.size();
        final List<List<Byte>> commandList = new ArrayList<>(packets);

        int packet = 0;
        for (List<Byte> payload : payloads) {
            packet++;

            // The size is read before the header bytes are inserted, so it counts only the
            // payload. For a 10-byte payload that is packet 1 of 2, the header is built from (1,
            // 2, 10).
            final byte[] header = Decoder.createHeaderBlock((byte) packet, (byte) packets, (byte) payload.size());
            // The caller's payload lists are changed in place: two header bytes go in front and
            // two CRC bytes go at the end.
            payload.add(0, header[0]);
            payload.add(1, header[1]);

            // The CRC is computed after the header is inserted, so it covers the header and the
            // payload but not itself.
            final byte[] footer = Decoder.computeCRC16(payload);
            payload.add(footer[0]);
            payload.add(footer[1]);

            commandList.add(Decoder.frameFromSymbolSequenceToWAVAudioData(context.getResources(), Decoder.frameToSymbolSequence(payload)));
        }

        // The audio pieces are merged in list order, which keeps the packet numbers in sequence.
        // The boxed result is then copied into a primitive array one byte at a time.
        final List<Byte> result = Decoder.mergeWAVAudioData(context.getResources(), commandList, true);
        final byte[] ret = new byte[result.size()];
        for (int i = 0; i < result.size(); i++)
            ret[i] = result.get(i);

        return ret;
    }

    /**
     * The read must match writeToParcel: the superclass state first, then the energy probe
     * settings.
     */
    private Talraren2955Device(final Parcel in) {
        super(in);
        energyProbeSettings = in.readParcelable(EnergyProbeSettings.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(energyProbeSettings, flags);
    }

}
