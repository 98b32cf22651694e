/*
 * Plays a WAV byte array once behind a non-cancelable progress dialog. playSound writes the bytes
 * to a private temp file; 500 ms later loadFile measures the length with MediaPlayer and loads the
 * file into a one-stream SoundPool, whose load listener plays it and schedules stop, unload and
 * dismissal. soundId, duration and the dialog pass state between these steps and are reset on
 * dismissal.
 */
package com.talraren.byclima.service.sound;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talraren.byclima.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundPlayerHelper {
    private static final int STREAM_AUDIO_TYPE = AudioManager.STREAM_MUSIC;
    private static final int MAX_STREAMS = 1;
    private final Context context;
    private final SoundPool soundPool;
    private ProgressDialog feedbackProgressDialog;
    private int soundId = 0;
    private int duration = 0;
    /**
     * Bound to the constructing thread's Looper, so the object must be built on a thread that has
     * one; every delayed step posted through it runs there.
     */
    private final Handler handler = new Handler();

    public SoundPlayerHelper(Context context) {
        this.context = context;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(STREAM_AUDIO_TYPE)
                .build();
        this.soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(audioAttributes).build();
        // Status 0 means the sample loaded: the stored soundId plays once at full volume and
        // normal rate, and after duration ms the stream is stopped, the sample unloaded and the
        // dialog closed. Any other status shows the error toast.
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    final int streamId = soundPool.play(soundId, 1, 1, 1, 0, 1f);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            soundPool.stop(streamId);
                            soundPool.unload(soundId);
                            dismissProgressDialog();
                        }
                    }, duration);
                } else {
                    dismissProgressDialog(context.getString(R.string.transmit_sound_error));
                }
            }
        });
    }

    public void playSound(byte[] data) {
        // Calls made while the dialog is showing are ignored, so one sound plays at a time.
        if (feedbackProgressDialog == null || !feedbackProgressDialog.isShowing()) {
            feedbackProgressDialog = new ProgressDialog(context);
            feedbackProgressDialog.setMessage(context.getString(R.string.transmit_sound_progress));
            feedbackProgressDialog.setCancelable(false);
            feedbackProgressDialog.show();

            final FileInputStream fileInputStream = computeFileInputStream(data);
            final int dataLength = data.length;

            // Loading runs 500 ms later on the handler, after the dialog has been shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFile(fileInputStream, dataLength);
                }
            }, 500);
        }
    }

    private FileInputStream computeFileInputStream(byte[] data) {
        // The same file name is reused and overwritten by each call.
        final String TEMP_FILE = "TEMP_WAV_FILE";
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(TEMP_FILE, Context.MODE_PRIVATE);
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("FTransmission", "FileNotFoundException: " + e.toString());
        } catch (IOException e) {
            Log.e("FTransmission", "IOException: " + e.toString());
        }
        try {
            return context.openFileInput(TEMP_FILE);
        } catch (FileNotFoundException e) {
            Log.e("FTransmission", "FileNotFoundException: " + e.toString());
        }
        return null;
    }

    private void loadFile(FileInputStream fileInputStream, int dataLength) {
        try {
            FileDescriptor fileDescriptor = fileInputStream.getFD();
            // MediaPlayer serves only to read the length and is released at once; SoundPool then
            // loads the same descriptor range.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileDescriptor, 0, dataLength);
            mediaPlayer.prepare();
            // Adds a one-second margin: a 3200 ms clip keeps the stream open for 4200 ms before
            // stop and unload.
            duration = mediaPlayer.getDuration() + 1000;// +1 sec
            mediaPlayer.release();
            // Load returns 0 on failure, which ends the attempt with the error toast; otherwise
            // completion is reported to the listener set in the constructor.
            soundId = soundPool.load(fileDescriptor, 0, dataLength, 1);
            if (soundId == 0) {
                dismissProgressDialog(context.getString(R.string.transmit_sound_error));
            }
            fileInputStream.close();
        } catch (IllegalArgumentException e) {
            Log.e("FTransmission-loadFile", "IllegalArgumentException: " + e.toString());
            dismissProgressDialog(context.getString(R.string.transmit_sound_error));
        } catch (IllegalStateException e) {
            Log.e("FTransmission-loadFile", "IllegalStateException: " + e.toString());
            dismissProgressDialog(context.getString(R.string.transmit_sound_error));
        } catch (IOException e) {
            Log.e("FTransmission-loadFile", "IOException: " + e.toString());
            dismissProgressDialog(context.getString(R.string.transmit_sound_error));
        } catch (SecurityException e) {
            Log.e("FTransmission-loadFile", "SecurityException: " + e.toString());
            dismissProgressDialog(context.getString(R.string.transmit_sound_error));
        }
    }

    /**
     * Clears soundId and duration and drops the dialog reference, so the next playSound call
     * passes its guard.
     */
    private void dismissProgressDialog() {
        duration = 0;
        soundId = 0;
        if (feedbackProgressDialog != null) {
            if (feedbackProgressDialog.isShowing()) {
                feedbackProgressDialog.dismiss();
            }
            feedbackProgressDialog = null;
        }
    }

    /**
     * Shows the text as a long toast before the same reset.
     */
    private void dismissProgressDialog(String toastText) {
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        dismissProgressDialog();
    }

    /**
     * Only hides a showing dialog; the reference and any posted handler work are left in place.
     */
    public void onDestroy() {
        if (feedbackProgressDialog != null) {
            if(feedbackProgressDialog.isShowing()) {
                feedbackProgressDialog.dismiss();
            }
        }
    }
}
