/*
 * Represents one keyboard shortcut as a modifier requirement, a key code and a key event id. It
 * converts a shortcut to and from a readable name, a Swing KeyStroke and an incoming KeyEvent.
 * Static tables built once map the supported key codes to display names and back; getHint and
 * valueOf(String) use them to round-trip a key as the requirement hint, a space and the key name.
 * valueOf(KeyEvent) normalises numpad digits and the plus, equals and minus keys, so different
 * physical keys yield equal instances. Equality and hashing cover all three fields, so a press and
 * a release of the same key are different shortcuts.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;

public class ShortcutKey {
    private final FuncKeyRequirement funcKeyRequirement;
    private final int keyCode;
    /**
     * KeyEvent event id such as KEY_PRESSED or KEY_RELEASED; it takes part in equality and decides
     * whether a modifier key shows or hides the preview.
     */
    private final int id;

    /**
     * Holds only the keys a shortcut can end with; CODE_2_STRING adds SHIFT and CTRL on top of
     * these.
     */
    private static final Map<Integer, String> MAIN_CODE_2_STRING;
    private static final Map<Integer, String> CODE_2_STRING;
    /**
     * Inverse of CODE_2_STRING; every name put into the tables is distinct, so inverting loses no
     * entry.
     */
    private static final Map<String, Integer> STRING_2_CODE;

    @NonNls
    private static final String SHIFT = "SHIFT";
    @NonNls
    private static final String CTRL = "CTRL";
    @NonNls
    private static final String SLASH = "/ (slash)";
    @NonNls
    private static final String TAB = "TAB";
    @NonNls
    private static final String SPACE = "(space)";
    @NonNls
    private static final String F_KEY_NAME = "F";

    static {
        Map<Integer, String> mainCoder2String = new HashMap<Integer, String>();
        Map<Integer, String> code2String = new HashMap<Integer, String>();
        Map<String, Integer> string2Code = new HashMap<String, Integer>();
        code2String.put(KeyEvent.VK_SHIFT, SHIFT);
        code2String.put(KeyEvent.VK_CONTROL, CTRL);

        mainCoder2String.put(KeyEvent.VK_SUBTRACT, "-");
        mainCoder2String.put(KeyEvent.VK_DIVIDE, "/");
        mainCoder2String.put(KeyEvent.VK_ADD, "+");
        mainCoder2String.put(KeyEvent.VK_MULTIPLY, "*");

        mainCoder2String.put(KeyEvent.VK_OPEN_BRACKET, "[");
        mainCoder2String.put(KeyEvent.VK_CLOSE_BRACKET, "]");
        mainCoder2String.put(KeyEvent.VK_SLASH, SLASH);
        mainCoder2String.put(KeyEvent.VK_BACK_SLASH, "\\");
        mainCoder2String.put(KeyEvent.VK_TAB, TAB);
        mainCoder2String.put(KeyEvent.VK_BACK_QUOTE, "`");
        mainCoder2String.put(KeyEvent.VK_SPACE, SPACE);

        // F keys have consecutive codes, so VK_F5 gives 1 + 4 and the name F5.
        for (int keyCode = KeyEvent.VK_F1; keyCode <= KeyEvent.VK_F12; keyCode++)
            mainCoder2String.put(keyCode, F_KEY_NAME + (1 + keyCode - KeyEvent.VK_F1));
        // Digit and letter key codes follow their characters in order, so VK_7 becomes '0' + 7,
        // the name 7, and VK_C becomes C.
        for (int keyCode = KeyEvent.VK_0; keyCode <= KeyEvent.VK_9; keyCode++)
            mainCoder2String.put(keyCode, Character.toString((char) ('0' + (keyCode - KeyEvent.VK_0))));
        for (int keyCode = KeyEvent.VK_A; keyCode <= KeyEvent.VK_Z; keyCode++)
            mainCoder2String.put(keyCode, Character.toString((char) ('A' + (keyCode - KeyEvent.VK_A))));
        code2String.putAll(mainCoder2String);
        for (Map.Entry<Integer, String> entry : code2String.entrySet())
            string2Code.put(entry.getValue(), entry.getKey());
        // Wrapped unmodifiable so getMainCodes can hand out the key set without callers altering
        // the tables.
        MAIN_CODE_2_STRING = Collections.unmodifiableMap(mainCoder2String);
        CODE_2_STRING = Collections.unmodifiableMap(code2String);
        STRING_2_CODE = Collections.unmodifiableMap(string2Code);
    }

    /**
     * Shortcuts built from a requirement and code alone count as key presses, so they can equal
     * presses arriving through valueOf(KeyEvent).
     */
    public ShortcutKey(FuncKeyRequirement req, int keyCode) {
        this(req, keyCode, KeyEvent.KEY_PRESSED);
    }

    public ShortcutKey(FuncKeyRequirement funcKeyRequirement, int keyCode, int id) {
        this.funcKeyRequirement = funcKeyRequirement;
        this.keyCode = keyCode;
        this.id = id;
    }

    /**
     * The key code is normalised first, so numpad 3 and the top-row 3 produce equal shortcuts.
     */
    public static ShortcutKey valueOf(KeyEvent e) {
        FuncKeyRequirement req = FuncKeyRequirement.getByKeyEvent(e);
        return new ShortcutKey(req, fixKeyCode(e.getKeyCode()), e.getID());
    }

    public FuncKeyRequirement getFuncKeyRequirment() {
        return funcKeyRequirement;
    }

    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShortcutKey that = (ShortcutKey) o;

        if (id != that.id) return false;
        if (keyCode != that.keyCode) return false;
        // Compared by identity, which suffices because FuncKeyRequirement is an enum.
        if (funcKeyRequirement != that.funcKeyRequirement) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = funcKeyRequirement != null ? funcKeyRequirement.hashCode() : 0;
        result = 31 * result + keyCode;
        result = 31 * result + id;
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "ShortcutKey{" +
            "req=" + funcKeyRequirement +
            ", keyCode=" + getHint(keyCode) +
            ", id=" + toString(id) +
            '}';
    }

    @NonNls
    private static String toString(int id) {
        if (id == KeyEvent.KEY_PRESSED) return "KEY_PRESSED";
        if (id == KeyEvent.KEY_RELEASED) return "KEY_RELEASED";
        return Integer.toString(id);
    }

    /**
     * With a null requirement only the key name is returned; otherwise the requirement hint, one
     * space, then the key name. A key code missing from the tables appends the text null.
     */
    public String getHint() {
        return (null == funcKeyRequirement ? "" : funcKeyRequirement.getHint() + " ") +
            getHint(keyCode);
    }

    /**
     * Returns null for any code not in CODE_2_STRING, including VK_ALT.
     */
    public static String getHint(int keyCode) {
        return CODE_2_STRING.get(keyCode);
    }

    public static ShortcutKey valueOf(String hint) {
        FuncKeyRequirement req = null;
        for (FuncKeyRequirement r : FuncKeyRequirement.values()) {
            if (hint.startsWith(r.getHint())) {
                req = r;
                // The + 1 skips the space getHint places after the requirement hint; the first
                // requirement in values() order whose hint prefixes the text wins.
                hint = hint.substring(r.getHint().length() + 1);
                break;
            }
        }
        if (!STRING_2_CODE.containsKey(hint))
            throw new IllegalArgumentException("Unknown key: " + hint);
        // Parsed shortcuts always get the KEY_PRESSED id through the two-argument constructor.
        return new ShortcutKey(req, STRING_2_CODE.get(hint));
    }

    /**
     * True only for the press of Ctrl, Alt or Shift, whatever the requirement; ShortcutMapping
     * checks this before its tables.
     */
    public boolean isShowPreview() {
        return id == KeyEvent.KEY_PRESSED && isPreviewKey();
    }

    public boolean isHidePreview() {
        return id == KeyEvent.KEY_RELEASED && isPreviewKey();
    }

    private boolean isPreviewKey() {
        return keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT || keyCode == KeyEvent.VK_SHIFT;
    }

    public static Set<Integer> getMainCodes() {
        return MAIN_CODE_2_STRING.keySet();
    }

    /**
     * The requirement must be non-null, since its flags are read directly; the event id is not
     * carried into the KeyStroke.
     */
    public KeyStroke toStroke() {
        FuncKeyRequirement r = getFuncKeyRequirment();
        int alt = r.isAlt() ? KeyEvent.ALT_MASK : 0;
        int ctrl = r.isCtrl() ? KeyEvent.CTRL_MASK : 0;
        int shft = r.isShift() ? KeyEvent.SHIFT_MASK : 0;
        return KeyStroke.getKeyStroke(getKeyCode(), alt | ctrl | shft);
    }

    /**
     * The two fixes touch disjoint code ranges, so their order does not change the result.
     */
    private static int fixKeyCode(int keyCode) {
        keyCode = fixNumPad(keyCode);
        keyCode = fixPlusMinus(keyCode);
        return keyCode;
    }

    /**
     * Maps a numpad digit onto the matching top-row digit code, e.g. VK_NUMPAD3 minus VK_NUMPAD0
     * is 3, plus '0' gives VK_3.
     */
    private static int fixNumPad(int keyCode) {
        if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9)
            return keyCode - KeyEvent.VK_NUMPAD0 + '0';
        else
            return keyCode;
    }

    /**
     * Plus and equals share the ADD code and minus becomes SUBTRACT, matching the names in
     * MAIN_CODE_2_STRING.
     */
    private static int fixPlusMinus(int keyCode) {
        if (keyCode == KeyEvent.VK_PLUS || keyCode == KeyEvent.VK_EQUALS)
            return KeyEvent.VK_ADD;
        else if (keyCode == KeyEvent.VK_MINUS)
            return KeyEvent.VK_SUBTRACT;
        else
            return keyCode;
    }
}
