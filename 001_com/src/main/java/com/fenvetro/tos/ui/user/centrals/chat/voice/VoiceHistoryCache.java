/*
 * Indexes voice chunks by one-second keys (time / 1000) and tracks which key range has been loaded
 * from history. addFragment widens the loaded interval, adds each chunk to every key it spans
 * (reusing an equal cached chunk), and marks keys fully loaded. get distinguishes a cached entry,
 * a known-empty key inside the loaded interval, and an unloaded key. getStepsCachedForward counts
 * how far ahead the data is loaded. The access-ordered map evicts its least recently used key once
 * it exceeds 3600 entries, adjusting the interval start.
 */
package com.fenvetro.tos.ui.user.centrals.chat.voice;

import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.tos.data.VoiceHistoryFragment;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory voice history cache mapping timestamps to voice chunks.
 * The timestamp is quantized to seconds and cache has limited size and
 * removes oldest entries on growth.
 */
public class VoiceHistoryCache {
  public static final int QUANTIZATION_STEP = 1000;
  private static final int MAX_CACHE_ENTRIES = 3600;

  /**
   * The third argument true selects access order, so calls to get count as use. Eviction therefore
   * removes the least recently accessed key, not the earliest timestamp.
   */
  private final Map<Long, CacheEntryImpl> map = new LinkedHashMap<Long, CacheEntryImpl>(11, 0.75f, true) {
    protected boolean removeEldestEntry(Map.Entry<Long, CacheEntryImpl> eldest) {
      long key = eldest.getKey();
      boolean remove = size() > MAX_CACHE_ENTRIES;
      // If the evicted key lies inside the loaded interval, the start moves past it. For example,
      // with interval [100, 200), evicting 150 sets the start to 151, so keys 100 to 150 then read
      // as unloaded.
      if (remove && key >= loaded_interval_start && key < loaded_interval_end)
        loaded_interval_start = key + 1;
      return remove;
    }
  };
  /**
   * The highest key holding any chunk; it caps the fully-loaded marking in addFragment.
   */
  private long max_nonempty_key;
  private long loaded_interval_start;
  private long loaded_interval_end;

  public void addFragment(VoiceHistoryFragment fragment) {
    long start_key = fragment.getStartTime() / QUANTIZATION_STEP;
    long end_key = fragment.getEndTime() / QUANTIZATION_STEP;

    // Zero means no interval yet. The start only ever moves earlier, while the end is replaced by
    // each fragment's end key.
    if (loaded_interval_start == 0 || loaded_interval_start > start_key)
      loaded_interval_start = start_key;

    loaded_interval_end = end_key;

    for (int i = 0; i < fragment.getChunks().size(); i++)
      addChunk(getCanonicalChunk(fragment.getChunks().get(i)));

    // Marks keys from start_key up to, but not including, the smaller of max_nonempty_key + 1 and
    // end_key. For example, start 10, end 20 and max 14 mark keys 10 to 14 that have entries.
    for (long key = start_key; key < Math.min(max_nonempty_key + 1, end_key); key++) {
      CacheEntryImpl entry = map.get(key);
      if (entry != null)
        entry.setFullyLoaded(true);
    }
  }

  public void resetLoadedInterval() {
    loaded_interval_end = 0;
    loaded_interval_start = 0;
  }

  public CacheEntry get(long key) {
    CacheEntryImpl entry = map.get(key);
    if (entry != null)
      return entry;
    if (key >= loaded_interval_start && key < loaded_interval_end)
      return EMPTY_ENTRY;
    return UNLOADED_ENTRY;
  }

  public int getStepsCachedForward(long key, int max) {
    // Fast path: when the loaded interval extends more than max keys past key, max is returned
    // without probing. For example, start 0, end 100, key 50 and max 30 give 30.
    if (loaded_interval_end - key > max && key >= loaded_interval_start)
      return max;
    long loaded_key = key;
    // Otherwise the loop walks forward while keys are fully loaded. It stops at an unloaded key or
    // at a cached entry not marked fully loaded.
    while (loaded_key - key < max && get(loaded_key).isFullyLoaded())
      loaded_key++;
    return (int) (loaded_key - key);
  }

  // for debugging purposes only
  public String getDebugString(long position) {
    StringBuilder sb = new StringBuilder();
    sb.append(CommonFormatters.formatDateTime(loaded_interval_start * QUANTIZATION_STEP)).append(" - ").append(CommonFormatters.formatDateTime(loaded_interval_end * QUANTIZATION_STEP)).append("\n");
    long first_key = position / QUANTIZATION_STEP;
    for (long k = first_key - 15; k < first_key + 45; k++) {
      if (k == first_key)
        sb.append(">");
      CacheEntry e = get(k);
      if (e == UNLOADED_ENTRY)
        sb.append(".");
      else if (e.isFullyLoaded())
        sb.append(e.getChunks().size());
      else
        sb.append("-");
    }
    return sb.toString();
  }

  private void addChunk(VoiceChunk chunk) {
    long first_key = chunk.getTime() / QUANTIZATION_STEP;
    // The end key is inclusive. For example, a chunk at 1500 ms lasting 500 ms ends at 2000, so it
    // lands in keys 1 and 2.
    long last_key = (chunk.getTime() + chunk.getDuration()) / QUANTIZATION_STEP;
    for (long k = first_key; k <= last_key; k++) {
      CacheEntryImpl entry = map.get(k);
      if (entry == null)
        map.put(k, entry = new CacheEntryImpl());
      entry.add(chunk);
    }
    if (last_key > max_nonempty_key)
      max_nonempty_key = last_key;
  }

  private VoiceChunk getCanonicalChunk(VoiceChunk chunk) {
    long first_key = chunk.getTime() / QUANTIZATION_STEP;
    // Searches every key the chunk overlaps for an equal chunk (same time, user, chat and
    // duration), so overlapping fragments share one instance.
    for (long k = first_key; (k * QUANTIZATION_STEP) < chunk.getEndTime(); k++) {
      CacheEntryImpl entry = map.get(k);
      if (entry != null) {
        VoiceChunk old_chunk = entry.getEqualChunk(chunk);
        if (old_chunk != null)
          return old_chunk;
      }
    }
    return chunk;
  }

  public interface CacheEntry {
    boolean isFullyLoaded();
    List<VoiceChunk> getChunks();
  }

  /**
   * Returned for keys inside the loaded interval that hold no chunks: loaded and empty.
   */
  private static final CacheEntry EMPTY_ENTRY = new CacheEntry() {
    public boolean isFullyLoaded() {
      return true;
    }

    public List<VoiceChunk> getChunks() {
      return Collections.emptyList();
    }
  };

  /**
   * Returned for uncached keys outside the loaded interval, meaning not yet loaded.
   */
  private static final CacheEntry UNLOADED_ENTRY = new CacheEntry() {
    public boolean isFullyLoaded() {
      return false;
    }

    public List<VoiceChunk> getChunks() {
      return Collections.emptyList();
    }
  };

  private static class CacheEntryImpl implements CacheEntry {
    private boolean fully_loaded;
    private List<VoiceChunk> chunks = new ArrayList<VoiceChunk>();

    VoiceChunk getEqualChunk(VoiceChunk chunk) {
      for (VoiceChunk c : chunks)
        if (c.getTime() == chunk.getTime() && c.getUserId() == chunk.getUserId() && c.getChatId() == chunk.getChatId() && c.getDuration() == chunk.getDuration())
          return c;
      return null;
    }

    void add(VoiceChunk chunk) {
      // contains compares with equals; a chunk already present by that test is not added again.
      if (!chunks.contains(chunk))
        chunks.add(chunk);
    }

    void setFullyLoaded(boolean fully_loaded) {
      this.fully_loaded = fully_loaded;
    }

    public boolean isFullyLoaded() {
      return fully_loaded;
    }

    public List<VoiceChunk> getChunks() {
      return chunks;
    }
  }
}
