package com.talraren.byclima.ui.fragments.device.transmit;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stands in for the phone's speaker side of SoundPool: Robolectric's ShadowSoundPool loads only
 * paths and resources, so a load from a file descriptor (what SoundPlayerHelper does) keeps the
 * bytes it was given, registers them under a path and reports the load as done on the main
 * looper, as the platform does. Playback is then recorded by ShadowSoundPool.
 */
@Implements(SoundPool.class)
public class ShadowSpeakerSoundPool extends ShadowSoundPool {

    static final String LOADED_PATH = "fd";

    static ShadowSpeakerSoundPool last;
    static byte[] loaded;

    @Implementation
    protected int load(FileDescriptor fd, long offset, long length, int priority) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate((int) length);
        // Not closed: the caller owns the descriptor.
        new FileInputStream(fd).getChannel().read(buffer, offset);
        // These are static so the test can read them after the app's call; setUp clears both.
        loaded = buffer.array();
        last = this;
        // Registered under a path so that ShadowSoundPool records playback and
        // wasPathPlayed(LOADED_PATH) can find it.
        int id = load(LOADED_PATH, priority);
        // Posted, not called, so the load listener fires later on the main looper and never inside
        // load.
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(LOADED_PATH, true));
        return id;
    }
}
