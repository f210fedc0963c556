/*
 * Provides file chooser helpers: appending a filter's single extension to a chosen file, and
 * running an action on one background thread. While that thread works, the caller waits in an AWT
 * secondary loop that keeps processing events. The appendExtension overloads narrow a Swing or
 * custom filter to one extension and then delegate to the string version.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.util.Pair;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public final class TosFileChooserUtil {
  public static final String EXT_SEPARATOR = ".";
  public static final String EXT_PREFIX = "*" + EXT_SEPARATOR;
  /**
   * With a single thread, actions from separate execute calls run one after another.
   */
  private static final ExecutorService EXECUTOR = NamedThreadFactory.createSingleThreadExecutor(TosFileChooserUtil.class.getSimpleName());

  private TosFileChooserUtil() {
  }

  public static class ExecutionResult<T> {
    private final T value;
    private final Throwable error;

    private ExecutionResult(@Nullable T value, @Nullable Throwable error) {
      this.value = value;
      this.error = error;
    }

    public @Nullable T getValue() {
      return value;
    }

    public @Nullable Throwable getError() {
      return error;
    }
  }

  /**
   * Blocks the calling thread until the action finishes; failures of the action come back inside
   * the result instead of being thrown.
   */
  public static @Nullable <T> ExecutionResult<T> execute(@NotNull Supplier<T> action) {
    Task<T> task = new Task<>(action);
    EXECUTOR.execute(task);
    return task.getResult();
  }

  public static @Nullable File appendExtension(@Nullable File file, @Nullable FileFilter fileFilter) {
    if (!(fileFilter instanceof FileNameExtensionFilter)) {
      return file;
    }
    FileNameExtensionFilter extFilter = (FileNameExtensionFilter) fileFilter;
    String[] ext = extFilter.getExtensions();
    if (ext.length != 1) {
      return file;
    }
    return appendExtension(file, ext[0]);
  }

  public static @Nullable File appendExtension(@Nullable File file, @Nullable FileExtensionFilter filter) {
    if (file == null || filter == null) {
      return file;
    }
    if (filter.equals(PredefinedFileFilters.ALL_FILES)) {
      return file;
    }
    if (filter.getExtensions().size() != 1) { // we can't decide, which extension has to be appended
      return file;
    }
    return appendExtension(file, filter.getExtensions().get(0));
  }

  /**
   * "report" with "*.txt" gives "report.txt", and "report.txt" with "txt" comes back unchanged.
   * "report.csv" with "txt" gives "report.txt", because the old extension is replaced, not added
   * to. The comparison is case-sensitive.
   */
  public static @Nullable File appendExtension(@Nullable File file, @NotNull String extension) {
    Objects.requireNonNull(extension, "extension");
    if (file == null || extension.isEmpty()) {
      return file;
    }
    String ext = dropExtensionPrefix(extension);
    Pair<String, String> fe = getFileNameAndExtension(file);
    String fileExt = fe.getSecond();
    if (ext.equals(fileExt)) {
      return file;
    }
    return new File(fe.getFirst() + EXT_SEPARATOR + ext);
  }

  public static @NotNull String dropExtensionPrefix(@NotNull String extension) {
    Objects.requireNonNull(extension, "extension");
    return extension.startsWith(EXT_PREFIX) ? extension.substring(EXT_PREFIX.length()) : extension;
  }

  private static @NotNull Pair<String, String> getFileNameAndExtension(@NotNull File file) {
    String fileName = file.toString();
    int dotPos = fileName.lastIndexOf(EXT_SEPARATOR);
    int slashPos = fileName.lastIndexOf(File.separatorChar);
    // A dot counts only after the last separator. On a "/" system, "dir.v2/report" yields
    // ("dir.v2/report", ""), while "dir/report.txt" yields ("dir/report", "txt").
    int extPos = (dotPos > -1 && (slashPos < 0 || slashPos < dotPos)) ? (dotPos + 1) : -1;
    return (extPos > -1)
        ? new Pair<>(fileName.substring(0, extPos - 1), fileName.substring(extPos))
        : new Pair<>(fileName, "");
  }

  private static final class Task<T> implements Runnable {
    private final SecondaryLoop loop;
    private final Supplier<T> action;
    /**
     * Both flags are volatile because the executor thread writes them and the thread that called
     * execute reads them.
     */
    private volatile boolean exited;
    private volatile ExecutionResult<T> result;

    Task(@NotNull Supplier<T> action) {
      this.loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      this.action = Objects.requireNonNull(action, "action");
    }

    @Nullable ExecutionResult<T> getResult() {
      // A task that has already finished skips entering the loop; otherwise the caller waits in
      // the loop until run calls loop.exit.
      if (!exited) {
        loop.enter();
      }
      return result;
    }

    @Override
    public void run() {
      try {
        result = new ExecutionResult<>(action.get(), null);
      } catch (Exception | Error e) {
        result = new ExecutionResult<>(null, e);
      } finally {
        exited = true;
        loop.exit();
      }
    }
  }
}
