package com.fenvetro.tos.util;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

/**
 * Checks file names and paths that come from outside before files are read or written with them.
 */
public class SanitizeUtil {
    private SanitizeUtil() {
    }

    /**
     * Returns the file name when it is a plain name, with no directory part, no "." or ".." and no
     * control characters, whose extension is one of the allowed ones, in any case.
     *
     * @throws IllegalArgumentException when it is not
     */
    public static String ensureSafeFileName(String fileName, String[] allowedExtensions) {
        if (fileName == null || fileName.isEmpty() || fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 ||
            fileName.equals(".") || fileName.equals(".."))
            throw new IllegalArgumentException("Unsafe file name: " + fileName);
        checkCharacters(fileName);
        checkExtension(fileName, allowedExtensions);
        return fileName;
    }

    /**
     * Returns the path, normalized, when it has no ".." element and no control characters, and its
     * file name's extension is one of the allowed ones, in any case.
     *
     * @throws IllegalArgumentException when it is not
     */
    public static Path ensureSafeFilePath(String filePath, String[] allowedExtensions) {
        Path path = checkPath(filePath);
        Path name = path.getFileName();
        if (name == null)
            throw new IllegalArgumentException("No file name in path: " + filePath);
        checkExtension(name.toString(), allowedExtensions);
        return path.normalize();
    }

    /**
     * Returns the path, normalized, when it has no ".." element and no control characters; any
     * extension is allowed.
     *
     * @throws IllegalArgumentException when it is not
     */
    public static Path ensureSafeFilePath(String filePath) {
        return checkPath(filePath).normalize();
    }

    /**
     * Returns the text with only letters, digits, white space and the allowed symbols kept; every
     * other character is dropped.
     */
    public static String sanitize(String s, char[] allowedSymbols) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || isOneOf(c, allowedSymbols))
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the HTML with what can run code taken out: script, style, object, embed and iframe
     * elements, "on..." event attributes and "javascript:" links. Other markup stays.
     */
    public static String sanitizeHtml(String html) {
        String s = html;
        String previous;
        do {
            previous = s;
            s = UNSAFE_ELEMENT.matcher(s).replaceAll("");
            s = UNSAFE_TAG.matcher(s).replaceAll("");
            s = EVENT_ATTRIBUTE.matcher(s).replaceAll("");
            s = SCRIPT_LINK.matcher(s).replaceAll("");
        } while (!s.equals(previous));
        return s;
    }

    private static final Pattern UNSAFE_ELEMENT = Pattern.compile(
        "<(script|style|object|embed|iframe)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern UNSAFE_TAG = Pattern.compile(
        "</?(script|style|object|embed|iframe)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern EVENT_ATTRIBUTE = Pattern.compile(
        "\\s+on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCRIPT_LINK = Pattern.compile("javascript\\s*:", Pattern.CASE_INSENSITIVE);

    private static boolean isOneOf(char c, char[] symbols) {
        for (char symbol : symbols)
            if (symbol == c)
                return true;
        return false;
    }

    /**
     * Returns the path, as it is written, when it has no ".." element and no control characters.
     */
    private static Path checkPath(String filePath) {
        if (filePath == null || filePath.isEmpty())
            throw new IllegalArgumentException("Empty file path");
        checkCharacters(filePath);
        Path path;
        try {
            path = Paths.get(filePath);
        } catch (InvalidPathException e) {
            throw new IllegalArgumentException("Unsafe file path: " + filePath, e);
        }
        for (Path element : path)
            if (element.toString().equals(".."))
                throw new IllegalArgumentException("Unsafe file path: " + filePath);
        return path;
    }

    private static void checkCharacters(String s) {
        for (int i = 0; i < s.length(); i++)
            if (Character.isISOControl(s.charAt(i)))
                throw new IllegalArgumentException("Control character in file name: " + s);
    }

    private static void checkExtension(String fileName, String[] allowedExtensions) {
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1);
        for (String allowed : allowedExtensions)
            if (allowed.equalsIgnoreCase(extension))
                return;
        throw new IllegalArgumentException("File extension not allowed: " + fileName);
    }
}
