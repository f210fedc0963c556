/*
 * Plays sounds one at a time on a single daemon worker thread that takes tasks from a queue.
 * Built-in sounds are decoded on first use and cached per DefaultSound. File-path sounds get a new
 * player per call, and a watchdog thread stops them after one minute. The player now playing is
 * held in currentPlayBack under lock, so the worker, the watchdog and the volume listener all act
 * on the same player.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.OverallVolume;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundCentral;
import com.fenvetro.tos.ui.user.util.StoppablePlayer;

import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Implementation of SoundCentral based on javax.sound.sampled package.
 */
public class AWTSoundCentral extends BaseCentral<SoundCentral> implements SoundCentral {
    @NonNls
    private static final Logging log = Logging.getLogging(AWTSoundCentral.class);
    /**
     * Milliseconds (60000, one minute) a custom file sound may play before the watchdog stops it.
     */
    private static final long CUSTOM_SOUND_MAX_PLAYBACK = 60000;

    /**
     * Tasks run one at a time in queue order on the worker thread started by init.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final ConcurrentMap<DefaultSound, AudioInputStream> streamsCache = new ConcurrentHashMap<>();
    /**
     * Guards currentPlayBack, which the worker, the watchdog threads and the volume listener all
     * read or replace.
     */
    private final Object lock = new Object();

    private final StoppablePlayer.Provider stoppablePlayerProvider;
    private StoppablePlayer currentPlayBack;
    /**
     * Null until the volume listener sets it. While it is null, updatePlaybackVolume does nothing.
     */
    private volatile Integer overallVolume;

    public AWTSoundCentral(@NotNull ContextDescriptor cd, @NotNull StoppablePlayer.Provider stoppablePlayerProvider) {
        super(cd, SoundCentral.KEY);

        this.stoppablePlayerProvider = stoppablePlayerProvider;
        cd.addAndFireListener(OverallVolume.VOLUME_KEY, key -> {
            overallVolume = OverallVolume.VOLUME_KEY.getValue(cd);
            updatePlaybackVolume();
        });

        init();
    }

    private static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

	@Override
    public void playSound(final DefaultSound sound) {
        if (sound == null)
            throw new NullPointerException("sound is null");

        // The first play of a sound loads and caches its stream, and later plays take it from the
        // cache. A missing resource or a decode error gives a system beep, and nothing is queued.
        AudioInputStream aIn = streamsCache.get(sound);
        if (aIn == null) {
            InputStream in = getClass().getResourceAsStream(sound.getFileName());
            if (in == null) {
                beep();
                return;
            }
            try {
                streamsCache.put(sound, aIn = AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
            } catch (UnsupportedAudioFileException e) {
                beep();
                return;
            } catch (IOException e) {
                beep();
                return;
            }
        }

        if (aIn != null) {
            // The player is made current before the volume is applied, so it starts at the overall
            // volume.
            queue.offer(() -> {
                StoppablePlayer player;
                synchronized (lock) {
                    player = currentPlayBack = stoppablePlayerProvider.getStoppablePlayer(streamsCache.get(sound));
                }
                updatePlaybackVolume();
                if (player != null) {
                    player.play();
                }
            });
        }
	}

    @Override
    public synchronized void playSound(final String soundFilePath) {
        // Drops tasks still waiting, so this file plays next. A task already running is left
        // alone.
        queue.clear();
        queue.offer(() -> {
            // If the file is missing, the REJECT default sound is queued instead.
            if (!new File(soundFilePath).exists()) {
                playSound(DefaultSound.REJECT);
                return;
            }

            StoppablePlayer player = stoppablePlayerProvider.createPlayer(soundFilePath);
            // Creating a thread that will stop the playback of the current file if it still continues
            new Thread(() -> {
                try {
                    Thread.sleep(CUSTOM_SOUND_MAX_PLAYBACK);
                } catch (InterruptedException e) {
                    log.error("while sleeping", e);
                }
                // Stops the playback only if this player is still current, so a later sound is not
                // cut off by an old watchdog.
                synchronized (lock) {
                    if (currentPlayBack == player)
                        stopCurrentPlayback();
                }
            }, "SoundCentral").start();

            synchronized (lock) {
                currentPlayBack = player;
            }
            updatePlaybackVolume();

            try {
                if (player != null) {
                    player.play();
                }
            } catch (Throwable e) {
                // Player errors are logged and not rethrown, so the worker loop keeps running.
                log.error("Error inside player", e);
            }
        });
    }

    /**
     * Called by the watchdog. It stops the current player and clears the reference under lock.
     */
    private void stopCurrentPlayback() {
        synchronized (lock) {
            if (currentPlayBack != null)
                currentPlayBack.stop();
            currentPlayBack = null;
        }
    }

    private void init() {
        Thread thread = new Thread(() -> {
            while(true) {
                try {
                    // Blocks until a task arrives.
                    Runnable task = queue.take();
                    task.run();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "SoundCentral");
        // As a daemon, the worker does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void updatePlaybackVolume() {
        // Skips taking the lock before any volume is known. The check is repeated inside the lock.
        if (overallVolume == null)
            return;

        synchronized (lock) {
            if (currentPlayBack != null && overallVolume != null)
                currentPlayBack.setVolume(overallVolume);
        }
    }
}
