/*
 * Checks whether a sound file can be played and builds players for it. Java Sound is tried first,
 * and the JLayer MP3 decoder is used only when Java Sound cannot parse the file. Java Sound files
 * are loaded into a Clip, and play blocks the calling thread until the clip reports STOP. The
 * JLayer path streams from a buffered file stream that is closed after play or stop. When the
 * disable.sound system property is set, no Clip is opened, so the Java Sound path yields null.
 * Playback failures are logged as warnings and the system beeps.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for checking and playing sound files.
 */
public class SoundHelper {
   @NonNls
   private final static Logging log = Logging.getLogging(SoundHelper.class);

   /**
    * Read once from the disable.sound system property when the class loads; when true, getClip
    * returns null without touching the audio system.
    */
   private final static boolean SOUND_DISABLED;

   public static final String INVALID_SOUND_MSG;

   static {
      // debug logging is off by default
      log.configureDebugEnabled(false);
      SOUND_DISABLED = Boolean.getBoolean("disable.sound");
      INVALID_SOUND_MSG = LocalizerHook.getString_u("userbase.util.SoundHelper.InvalidSoundMsg",
                                                    "Selected file cannot be played");
   }

   private SoundHelper() {
   }

   /**
    * A null path or a missing file gives false. The file is accepted as soon as Java Sound can
    * parse it; otherwise it is accepted only if JLayer can decode it.
    */
   public static boolean canPlaySound(String filePath) throws IllegalArgumentException {
      if (filePath == null) {
         return false;
      }

      File file = new File(filePath);

      if (!file.exists()) {
         return false;
      }

      final AudioInputStream audioIinputStream = parse(file);
      if (audioIinputStream != null) {
         boolean result = true;
         close(audioIinputStream);
         return result;
      } else {
         close(audioIinputStream);

         return canPlayViaJLayer(file);
      }
   }

   public static String chooseFile(Component parent, FileChooserType type, String current) {
      File file = FileChooserManager.INSTANCE.showSingleFileOpenDialog(type, current);
      // Returns null both when the dialog is cancelled and when the chosen file cannot be played;
      // in the second case a warning dialog is shown first.
      if (FileChooserManager.isFileChoosed(file)) {
         String fileName = file.getAbsolutePath();
         if (!canPlaySound(fileName)) {
            Dialogs.showWarning(parent, INVALID_SOUND_MSG);
            return null;
         }
         return fileName;
      }
      return null;
   }


   @NotNull
    public static StoppablePlayer.Provider createStoppablePlayerProvider() {
        // Wraps the two static factory methods so they can be passed around as a
        // StoppablePlayer.Provider.
        return new StoppablePlayer.Provider() {
            @Nullable
            @Override
            public StoppablePlayer createPlayer(@Nullable String filePath) {
                return SoundHelper.createPlayer(filePath);
            }

            @Nullable
            @Override
            public StoppablePlayer getStoppablePlayer(@NotNull AudioInputStream in) {
                return SoundHelper.getStoppablePlayer(in);
            }
        };
    }

    @Nullable
    public static StoppablePlayer createPlayer(@Nullable String filePath) {
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        AudioInputStream audioInputStream = parse(file);

        // When Java Sound parsed the file, its player is returned even if it is null, which
        // happens when no Clip could be opened or sound is disabled. JLayer is tried only when
        // parsing failed. The parsed stream is closed in every case.
        try {
            if (audioInputStream != null) {
                return getStoppablePlayer(audioInputStream);
            }
        } finally {
            close(audioInputStream);
        }

        final BufferedInputStream bIn = getBufferedInputStream(file);
        // Held in a final local so the returned player's setVolume can still reach the device the
        // Player writes to.
        final JLayerAudioDevice audioDevice = new JLayerAudioDevice();
        final Player player;
        try {
            player = new Player(bIn, audioDevice);
        } catch (JavaLayerException e) {
            // If JLayer cannot build a player, the failure is logged, the stream is closed and
            // null is returned.
            logCantPlaySoundException(e);
            close(bIn);
            return null;
        }

        return new StoppablePlayer() {
            @Override
            public void play() {
                try {
                    // Plays until the stream ends or stop closes the player. The file stream is
                    // closed either way.
                    player.play();
                } catch (JavaLayerException e) {
                    logCantPlaySoundException(e);
                } finally {
                    close(bIn);
                }
            }

            @Override
            public void stop() {
                try {
                    player.close();
                } finally {
                    close(bIn);
                }
            }

            @Override
            public void setVolume(int volume) {
                audioDevice.setVolume(volume);
            }
        };
    }

    @Nullable
    public static StoppablePlayer getStoppablePlayer(@NotNull AudioInputStream in) {
        AudioFormat format = in.getFormat();
        AudioFormat.Encoding encoding = format.getEncoding();
        // mu-law and A-law are first converted to big-endian signed PCM with twice the sample and
        // frame size. Example: 8-bit mono at 8000 Hz with frame size 1 becomes 16-bit samples with
        // frame size 2, at the same rates. The recursive call sees PCM_SIGNED, so it does not
        // convert again.
        if (encoding == AudioFormat.Encoding.ULAW || encoding == AudioFormat.Encoding.ALAW) {
            AudioFormat tmp = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    format.getSampleRate(),
                    format.getSampleSizeInBits() * 2,
                    format.getChannels(),
                    format.getFrameSize() * 2,
                    format.getFrameRate(),
                    true // big endian
            );
            return getStoppablePlayer(AudioSystem.getAudioInputStream(tmp, in));
        }
        DataLine.Info info = new DataLine.Info(Clip.class, in.getFormat());
        final Clip clip = getClip(in, info);
        if (clip == null) {
            return null;
        }

        // Set by the line listener when the clip stops, and waited on by play. The same object
        // serves as the monitor for wait and notify.
        final AtomicBoolean stopPlayNow = new AtomicBoolean();
        final LineListener listener = event -> {
            // A Clip sends STOP both when it runs out of data and when stop() is called, so play
            // returns in either case.
            if (event.getType() == LineEvent.Type.STOP) {
                stopPlayNow.set(true);
                synchronized (stopPlayNow) {
                    stopPlayNow.notify();
                }
            }
        };
        clip.addLineListener(listener);

        return new StoppablePlayer() {

            @Override
            public void play() {
                clip.start();
                // Waiting repeats until the flag is set, so a wakeup without a STOP event does not
                // end playback.
                while (!stopPlayNow.get()) {
                    synchronized (stopPlayNow) {
                        try {
                            // Checked again under the lock, so a STOP that came after the loop's
                            // check is not waited for.
                            if (!stopPlayNow.get()) {
                                stopPlayNow.wait();
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                clip.removeLineListener(listener);

                // stop closes the clip and the flag is never cleared, so each player plays only
                // once.
                stop();
            }

            @Override
            public void stop() {
                clip.stop();
                clip.close();
                try {
                    // Rewinds to the mark set in getClip.
                    in.reset();
                } catch (IOException io_exception) {
                    log.warn("Failed to reset audio stream", io_exception);
                }
            }

            @Override
            public void setVolume(int volume) {
                setLineVolume(clip, volume);
            }
        };
    }

    /**
     * Opens a Clip for the stream, or returns null when sound is disabled or any step fails. A
     * clip that was opened before the failure is closed first.
     */
    private static Clip getClip(AudioInputStream in, DataLine.Info info) {
        if (SOUND_DISABLED) {
            return null;
        }

        Clip clip = null;

        try {
            // Marks the stream start with a read limit of the bytes available now, so stop can
            // reset the stream to the beginning.
            in.mark(in.available());
            clip = (Clip) AudioSystem.getLine(info);
            clip.open(in);
        } catch (Exception exception) {
            logCantPlaySoundException(exception);
            if (clip != null && clip.isOpen()) {
                clip.close();
            }
            clip = null;
        }

        return clip;
    }

   /**
    * Returns null for a missing file, an unsupported format or an I/O error; callers then fall
    * back to JLayer.
    */
   private static AudioInputStream parse(File file) {
      if (!file.exists()) {
         return null;
      }
      try {
         return AudioSystem.getAudioInputStream(getBufferedInputStream(file));
      } catch (UnsupportedAudioFileException e) {
         return null;
      } catch (IOException e1) {
         return null;
      }
   }

    /**
     * Decodes and plays one frame through the default audio device. The file is rejected if
     * decoding throws or if that frame already reached the end of the stream.
     */
    private static boolean canPlayViaJLayer(final File file) {
        final InputStream in = getBufferedInputStream(file);
        try {
            Player player = new Player(in);
            player.play(1);
            boolean result = !player.isComplete();
            player.close();
            return result;
        } catch (JavaLayerException ignored) {
        } finally {
            close(in);
        }
       return false;
   }

    /**
     * Returns null when the file cannot be opened; callers must allow for a null stream.
     */
    private static BufferedInputStream getBufferedInputStream(File file) {
        BufferedInputStream bIn = null;
        try {
            bIn = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
        return bIn;
    }

    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

   /**
    * Beeps as well as logging, so a failed sound still gives an audible signal.
    */
   private static void logCantPlaySoundException(Throwable e) {
        log.warn("Cannot play sound", e);
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Volume is on a 0–100 scale. Zero mutes the line when it has a mute control, and any other
     * value unmutes it.
     */
    public static void setLineVolume(Line line, int volume) {
        if (line.isControlSupported(BooleanControl.Type.MUTE)) {
            ((BooleanControl) line.getControl(BooleanControl.Type.MUTE)).setValue(volume == 0);
        }
        float volume0to1 = volume / 100f;
        if (line.isControlSupported(FloatControl.Type.VOLUME)) {
            FloatControl volumeControl = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
            // Scales the fraction linearly over the width of the control's range. Example: volume
            // 25 on a control spanning 0..1 gives 0.25.
            volumeControl.setValue(volume0to1 * (volumeControl.getMaximum() - volumeControl.getMinimum()));
        } else if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl volumeControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            // Converts the fraction to decibels. Example: volume 50 gives 20·log10(0.5) ≈ -6.02
            // dB. Zero uses the control's minimum, and the result is clamped to the control's
            // range, so values over 100 cap at its maximum.
            float dB = ((volume == 0) ? volumeControl.getMinimum() : (float) Math.log10(volume0to1) * 20);
            volumeControl.setValue(Math.min(Math.max(dB, volumeControl.getMinimum()), volumeControl.getMaximum()));
        }
    }
}
