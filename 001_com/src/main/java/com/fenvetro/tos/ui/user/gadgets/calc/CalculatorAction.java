/*
 * Defines the fixed set of calculator buttons as singleton constants. Each constant carries a
 * localized label, an optional text to append to the entry, a sequential code and one or more key
 * strokes. Each constructor registers its key strokes in the shared OPERATIONS map, so
 * getOperation can turn a typed character plus a modifier mask into the matching action. Codes are
 * handed out in declaration order from a static counter. CalculatorModel relies on that order by
 * testing code ranges for digits and binary operators. MyKeyStroke's matching rules decide which
 * modifier states select an action.
 */
package com.fenvetro.tos.ui.user.gadgets.calc;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.HashMap;

public class CalculatorAction {
    /**
     * Filled as a side effect of each constructor, so it must be declared before the action
     * constants: static initializers run top to bottom, and a null map would make the first
     * constructor throw. A later key stroke that equals an earlier one replaces the action stored
     * as the value while keeping the first key.
     */
    private static final HashMap<MyKeyStroke, CalculatorAction> OPERATIONS = new HashMap<>();


    /**
     * Lookup key pairing a character code with a modifier mask, where -1 as the mask acts as a
     * wildcard.
     */
    static class MyKeyStroke {
        private int key_character;
        private int modifiers;

        MyKeyStroke(int key_char, int modifiers) {
            key_character = key_char;
            this.modifiers = modifiers;
        }

        /**
         * Hashes on the character alone so that strokes differing only in modifiers land in the
         * same bucket. The loose equals below needs this so that wildcard and bit-overlap matches
         * can be found.
         */
        @Override
        public int hashCode() {
            return key_character;
        }

        // modifiers of -1 match any modifiers
        @Override
        public final boolean equals(Object object) {
            if (object instanceof MyKeyStroke) {
                MyKeyStroke key_stoke = (MyKeyStroke) object;
                // Modifiers count only when neither side is the wildcard; otherwise the character
                // alone decides.
                boolean use_modifiers = modifiers != -1 && key_stoke.modifiers != -1;
                // With modifiers in play, two strokes match when their masks are equal or share at
                // least one set bit. For example, masks 130 and 2 match through bit 2, while 0
                // matches only 0 because it shares no bits with anything.
                return key_stoke.key_character == key_character && (!use_modifiers || key_stoke.modifiers == modifiers || (key_stoke.modifiers & modifiers) != 0);
            }
            return false;
        }
    }

	// localizable
	public static final String BACKSPACE_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.BackspaceButton",
        "Backspace"
    );
	public static final String CLEAR_ENTRY_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.ClearEntryButton",
        "CE"
    );
	public static final String CLEAR_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.ClearButton",
        "C"
    );
	public static final String MEMORY_CLEAR_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.MemoryClearButton",
        "MC"
    );
	public static final String MEMORY_RECALL_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.MemoryRecallButton",
        "MR"
    );
	public static final String MEMORY_STORE_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.MemoryStoreButton",
        "MS"
    );
	public static final String MEMORY_ADD_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.MemoryAddButton",
        "M+"
    );
	public static final String DIVISION_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.DivisionButton",
        "/"
    );
	public static final String MULTIPLICATION_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.MultiplicationButton",
        "*"
    );
	public static final String MINUS_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.MinusButton",
        "-"
    );
	public static final String PLUS_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.PlusButton",
        "+"
    );
	public static final String SQUARE_ROOT_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.SquareRootButton",
        "sqrt"
    );
	public static final String PERCENT_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.PercentButton",
        "%"
    );

	public static final String INVERSE_MULT_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.InverseMultButton",
        "1/x"
    );
	public static final String INVERSE_PLUS_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.InversePlusButton",
        "+/-"
    );
	public static final String EQUALS_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.EqualsButton",
        "="
    );
	public static final String ZERO_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.ZeroButton",
        "0"
    );
	public static final String ONE_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.OneButton",
        "1"
    );
	public static final String TWO_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.TwoButton",
        "2"
    );
	public static final String THREE_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.ThreeButton",
        "3"
    );

	public static final String FOUR_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.FourButton",
        "4"
    );
	public static final String FIVE_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.FiveButton",
        "5"
    );
	public static final String SIX_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.sixButton",
        "6"
    );
	public static final String SEVEN_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.SevenButton",
        "7"
    );

	public static final String EIGHT_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.EightButton",
        "8"
    );
	public static final String NINE_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.NineButton",
        "9"
    );
	public static final String DECIMAL_POINT_BUTTON = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorAction.DecimalPointButton",
        "."
    );

	/**
	 * The action constants below are created in this order, and that order fixes their codes.
	 * BACKSPACE gets 0, the digits _0 to _9 get 7 to 16, and DIVISION through PLUS get 18 to 21,
	 * ranges that CalculatorModel tests directly; inserting a constant among them shifts those
	 * ranges.
	 */
	public static final CalculatorAction BACKSPACE = new CalculatorAction(
		BACKSPACE_BUTTON, new MyKeyStroke(8, 0));

	public static final CalculatorAction CE = new CalculatorAction(
		CLEAR_ENTRY_BUTTON, new MyKeyStroke(127, 0));

	public static final CalculatorAction C = new CalculatorAction(
		CLEAR_BUTTON, new MyKeyStroke(27, 0));

	// memory actions are bound to Ctrl key combinations
	public static final CalculatorAction MC = new CalculatorAction(
		MEMORY_CLEAR_BUTTON, new MyKeyStroke(12, 130));

	public static final CalculatorAction MR = new CalculatorAction(
		MEMORY_RECALL_BUTTON, new MyKeyStroke(18, 130));

	public static final CalculatorAction MS = new CalculatorAction(
		MEMORY_STORE_BUTTON, new MyKeyStroke(13, 130));

	public static final CalculatorAction M_PLUS = new CalculatorAction(
		MEMORY_ADD_BUTTON, new MyKeyStroke(16, 130));


	/**
	 * Digit and decimal point actions pass a name, the raw text CalculatorModel appends to the
	 * entry, separate from the localized label; every other action leaves name null.
	 */
	public static final CalculatorAction _0 = new CalculatorAction(
		"0", ZERO_BUTTON, new MyKeyStroke('0', 0));

	public static final CalculatorAction _1 = new CalculatorAction(
		"1", ONE_BUTTON, new MyKeyStroke('1', 0));

	public static final CalculatorAction _2 = new CalculatorAction(
		"2", TWO_BUTTON, new MyKeyStroke('2', 0));

	public static final CalculatorAction _3 = new CalculatorAction(
		"3", THREE_BUTTON, new MyKeyStroke('3', 0));

	public static final CalculatorAction _4 = new CalculatorAction(
		"4", FOUR_BUTTON, new MyKeyStroke('4', 0));

	public static final CalculatorAction _5 = new CalculatorAction(
		"5", FIVE_BUTTON, new MyKeyStroke('5', 0));

	public static final CalculatorAction _6 = new CalculatorAction(
		"6", SIX_BUTTON, new MyKeyStroke('6', 0));

	public static final CalculatorAction _7 = new CalculatorAction(
		"7", SEVEN_BUTTON, new MyKeyStroke('7', 0));

	public static final CalculatorAction _8 = new CalculatorAction(
		"8", EIGHT_BUTTON, new MyKeyStroke('8', 0));

	public static final CalculatorAction _9 = new CalculatorAction(
		"9", NINE_BUTTON, new MyKeyStroke('9', 0));

	/**
	 * Both '.' and ',' with any modifiers select the decimal point.
	 */
	public static final CalculatorAction COMMA = new CalculatorAction(
		".", DECIMAL_POINT_BUTTON, new MyKeyStroke[] {new MyKeyStroke('.', -1), new MyKeyStroke(',', -1)});
	/**
	 * Operators use the wildcard mask, so they match whatever modifier mask comes with the
	 * character.
	 */
	public static final CalculatorAction DIVISION = new CalculatorAction(
		DIVISION_BUTTON, new MyKeyStroke('/', -1));

	public static final CalculatorAction MULTIPLICATION = new CalculatorAction(
		MULTIPLICATION_BUTTON, new MyKeyStroke('*', -1));

	public static final CalculatorAction MINUS = new CalculatorAction(
		MINUS_BUTTON, new MyKeyStroke('-', -1));

	public static final CalculatorAction PLUS = new CalculatorAction(
		PLUS_BUTTON, new MyKeyStroke('+', -1));

	public static final CalculatorAction SQRT = new CalculatorAction(
		SQUARE_ROOT_BUTTON, new MyKeyStroke('@', -1));

	public static final CalculatorAction PERCENT = new CalculatorAction(
		PERCENT_BUTTON, new MyKeyStroke('%', -1));

	/**
	 * Upper and lower case are listed separately because matching compares exact character codes;
	 * both need a zero mask.
	 */
	public static final CalculatorAction INVERSE_MULT = new CalculatorAction(
		INVERSE_MULT_BUTTON, new MyKeyStroke[] {new MyKeyStroke('R', 0), new MyKeyStroke('r', 0)});

	public static final CalculatorAction INVERSE_PLUS = new CalculatorAction(
		INVERSE_PLUS_BUTTON, new MyKeyStroke[] {new MyKeyStroke('M', 0), new MyKeyStroke('m', 0)});

	/**
	 * '=' matches with any modifiers, while the line feed character matches only with a zero mask.
	 */
	public static final CalculatorAction EQUAL = new CalculatorAction(
		EQUALS_BUTTON, new MyKeyStroke[] {new MyKeyStroke('=', -1), new MyKeyStroke('\n', 0)});


    /**
     * Starts at the default 0 and advances once per constructed action, giving the constants above
     * codes 0, 1, 2 and so on in declaration order. An initializer here would run after those
     * constants and reset the counter.
     */
    private static int next_code;

    /**
     * Localized label shown on the button and returned by toString.
     */
    public final String gui_name;
    /**
     * Text appended to the entry field by digit and decimal point actions; null for all others.
     */
    public final String name;
    /**
     * Sequential number that CalculatorModel compares in range checks.
     */
    public final int code;

    private CalculatorAction(String gui_name, MyKeyStroke key_stoke) {
        this(null, gui_name, key_stoke);
    }

    private CalculatorAction(String gui_name, MyKeyStroke[] key_stokes) {
        this(null, gui_name, key_stokes);
    }

    private CalculatorAction(String name, String gui_name, MyKeyStroke key_stoke) {
        this(name, gui_name, new MyKeyStroke[] {key_stoke});
    }

    /**
     * Every other constructor funnels here. Each stroke in the array is put into OPERATIONS
     * pointing at this action, so an empty array would leave the action unreachable by keyboard.
     */
    private CalculatorAction(String name, String gui_name, MyKeyStroke[] key_stokes) {
        this.name = name;
        this.gui_name = gui_name;
        this.code = nextCode();

        for (MyKeyStroke key_stoke : key_stokes) {
            OPERATIONS.put(key_stoke, this);
        }
    }

    @Override
    public String toString() {
        return gui_name;
    }

    /**
     * Builds a probe stroke from the typed character and mask and looks it up, returning null when
     * nothing matches. For example, ('5', 0) yields _5 and ('/', 7) yields DIVISION through its
     * wildcard, while ('5', 1) finds nothing because 0 and 1 share no bits.
     */
    public static CalculatorAction getOperation(int key_char, int modifiers) {
        return OPERATIONS.get(new MyKeyStroke(key_char, modifiers));
    }

    /**
     * Only the private constructors call this, and those run solely from the static initializers
     * above.
     */
    private static int nextCode() {
        return next_code++;
    }
}
