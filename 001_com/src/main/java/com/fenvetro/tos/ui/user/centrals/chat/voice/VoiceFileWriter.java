/*
 * Records voice samples to a WAVE file. writeSamples places samples in a DroppingBuffer sized for
 * 200 ms. open starts a Writer thread, which wraps a VoiceInputStream in a 16-bit mono signed
 * little-endian AudioInputStream and lets AudioSystem.write pull from it. VoiceInputStream packs
 * each int sample into two bytes with VoiceUtil.pack and carries a leftover byte between reads.
 * close drains the buffer.
 */
package com.fenvetro.tos.ui.user.centrals.chat.voice;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.DroppingBuffer;
import com.fenvetro.media.voice.VoiceDataTarget;
import com.fenvetro.media.voice.VoiceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings({"InstanceVariableNamingConvention", "StaticVariableNamingConvention", "DuplicateStringLiteralInspection"})
public class VoiceFileWriter implements VoiceDataTarget {
  @NonNls private static final Logging log = Logging.getLogging(VoiceFileWriter.class);

  private final File target_file;
  private final int sampleRate;
  private final DroppingBuffer buffer;

  private static final int WRITING_BUFFER_LENGTH = 200;

  public VoiceFileWriter(String filename, int sampleRate) {
    target_file = new File(filename);
    this.sampleRate = sampleRate;
    // The capacity is in samples. For example, at 8000 Hz it is 200 * 8000 / 1000 = 1600.
    buffer = new DroppingBuffer(WRITING_BUFFER_LENGTH * sampleRate / 1000, true);
  }

  public int writeSamples(int[] samples, int off, int len) {
    return buffer.write(samples, off, len);
  }

  public void close() {
    buffer.drain();
  }

  public void open() {
    new Writer().start();
  }

  private class Writer extends Thread {
    private Writer() {
      super("VoiceFileWriter");
    }

    @Override public void run() {
      AudioInputStream stream = null;
      try {
        final AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        // A length of -1 marks the length as unknown, so AudioSystem reads until the stream
        // returns -1.
        stream = new AudioInputStream(new VoiceInputStream(), format, -1);
        AudioSystem.write(stream, AudioFileFormat.Type.WAVE, target_file);
      } catch (IOException e) {
        log.error("VoiceFileWriter error", e);
      }finally {
        try {
          if (stream != null) stream.close();
        }catch (IOException e) { log.error(e.getMessage(), e); }

      }
    }
  }

  private class VoiceInputStream extends InputStream {
    /**
     * This is scratch space for samples pulled from the buffer; read(byte[], int, int) enlarges it
     * when a request needs more.
     */
    int[] samples = new int[1600];
    /**
     * temp holds the two bytes of one packed sample; byte_available marks that temp[1] has not yet
     * been returned.
     */
    byte[] temp = new byte[2];
    boolean byte_available;

    @Override
    public int read() {
      if (byte_available) {
        byte_available = false;
        return temp[1] & 0xFF;
      }
      // One sample is read and packed into two bytes. The first byte goes out now and the second
      // on the next call.
      buffer.read(samples, 0, 1);
      VoiceUtil.pack(samples, 0, 1, temp, 0);
      byte_available = true;
      return temp[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) {
      if (len <= 0) {
        return 0;
      }

      int total_read = 0;
      if (byte_available) {
        // A byte left over from the previous read fills the first position before any new sample
        // is read.
        b[off++] = temp[1];
        len--;
        byte_available = false;
        total_read++;
      }

      boolean even_bytes = len % 2 == 0;
      // An odd byte count needs one extra sample. For example, len 5 needs 3 samples (6 bytes),
      // and one of those bytes is kept in temp.
      int samples_num = even_bytes ? len / 2 : (len / 2 + 1);
      if (samples.length < samples_num) {
        // The array grows to double its size, or to the exact need if that is larger.
        samples = new int[Math.max(samples.length * 2, samples_num)];
      }

      // since len > 0, the only case when -1 is returned is nothing has been read
      int read = buffer.read(samples, 0, samples_num);
      if (read == -1 && total_read > 0) {
        return total_read;
      }
      if (read == -1 && total_read == 0) {
        return -1;
      }
      // Odd len with a full read: all but the last sample are packed straight into b, and the last
      // goes into temp. Its first byte fills b's final slot and its second is kept. With len 5: 4
      // bytes plus 1 gives 5, and byte_available is set.
      if (read == samples_num && !even_bytes) {
        VoiceUtil.pack(samples, 0, samples_num - 1, b, off);
        VoiceUtil.pack(samples, samples_num - 1, 1, temp, 0);
        b[off + len - 1] = temp[0];
        byte_available = true;
        total_read += VoiceUtil.getPackedSize(samples_num - 1) + 1;
      } else {
        // Even len or a short read: each sample read is packed whole into two bytes, so the total
        // can be less than len.
        VoiceUtil.pack(samples, 0, read, b, off);
        total_read += VoiceUtil.getPackedSize(read);
      }
      return total_read;
    }
  }
}
