/*
 * Enumerates the palette colors, tying each constant to two things: the string key used for it in
 * the color configuration, and the ColorSpace (DARK or BRIGHT) whose palette holds it. Every D_
 * constant carries DARK and every B_ constant carries BRIGHT. The config keys are all distinct,
 * which lets ColorPalette build a reverse lookup from config string to constant. Several slots
 * come in pairs: a numbered constant bound to a key ending in _FIXED, and a role-named constant
 * bound to the plain numbered key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;

import org.jetbrains.annotations.NonNls;

/**
 * Enum for easier access to colors from palette
 */
@NonNls
public enum ColorKey {

    /** Dark **/
    D_101("D_101_FIXED", ColorSpace.DARK),
    /**
     * Pairs with the constant above. D_101 reads the _FIXED variant while this role name reads the
     * plain D_101 key, so the two are looked up under different config keys. The same split
     * repeats for D_119, D_120, D_124, D_137, D_140 and D_169.
     */
    D_PLATFORM_BACKGROUND("D_101", ColorSpace.DARK),
    D_102("D_102", ColorSpace.DARK),
    D_103("D_103", ColorSpace.DARK),
    D_104("D_104", ColorSpace.DARK),
    D_105("D_105", ColorSpace.DARK),
    D_106("D_106", ColorSpace.DARK),
    D_107("D_107", ColorSpace.DARK),
    D_108("D_108", ColorSpace.DARK),
    D_109("D_109", ColorSpace.DARK),
    D_110("D_110", ColorSpace.DARK),
    D_111("D_111", ColorSpace.DARK),
    D_112("D_112", ColorSpace.DARK),
    D_113("D_113", ColorSpace.DARK),
    D_114("D_114", ColorSpace.DARK),
    D_115("D_115", ColorSpace.DARK),
    D_116("D_116", ColorSpace.DARK),
    D_117("D_117", ColorSpace.DARK),
    D_118("D_118", ColorSpace.DARK),
    D_119("D_119_FIXED", ColorSpace.DARK),
    D_PRICE_UP("D_119", ColorSpace.DARK), //Price Up
    D_120("D_120_FIXED", ColorSpace.DARK),
    D_PRICE_UP_SECONDARY("D_120", ColorSpace.DARK),
    D_121("D_121", ColorSpace.DARK),
    D_122("D_122", ColorSpace.DARK),
    D_123("D_123", ColorSpace.DARK),
    D_124("D_124_FIXED", ColorSpace.DARK),
    D_PRICE_DOWN_SECONDARY("D_124", ColorSpace.DARK),
    D_125("D_125", ColorSpace.DARK),
    D_126("D_126", ColorSpace.DARK),
    D_127("D_127", ColorSpace.DARK),
    D_128("D_128", ColorSpace.DARK),
    D_129("D_129", ColorSpace.DARK),
    D_130("D_130", ColorSpace.DARK),
    D_131("D_131", ColorSpace.DARK),
    D_132("D_132", ColorSpace.DARK),
    D_133("D_133", ColorSpace.DARK),
    D_134("D_134", ColorSpace.DARK),
    D_135("D_135", ColorSpace.DARK),
    D_136("D_136", ColorSpace.DARK),
    D_137("D_137_FIXED", ColorSpace.DARK),
    D_PRICE_DOWN("D_137", ColorSpace.DARK), //Price Down
    D_138("D_138", ColorSpace.DARK),
    D_139("D_139", ColorSpace.DARK),
    D_140("D_140_FIXED", ColorSpace.DARK),
    D_TEXT_AND_VALUES("D_140", ColorSpace.DARK), //Text color
    D_141("D_141", ColorSpace.DARK),
    D_142("D_142", ColorSpace.DARK),
    D_143("D_143", ColorSpace.DARK),
    D_144("D_144", ColorSpace.DARK),
    D_145("D_145", ColorSpace.DARK),
    D_146("D_146", ColorSpace.DARK),
    D_147("D_147", ColorSpace.DARK),
    D_148("D_148", ColorSpace.DARK),
    D_149("D_149", ColorSpace.DARK),
    D_150("D_150", ColorSpace.DARK),
    D_151("D_151", ColorSpace.DARK),
    D_152("D_152", ColorSpace.DARK),
    D_153("D_153", ColorSpace.DARK),
    D_154("D_154", ColorSpace.DARK),
    D_155("D_155", ColorSpace.DARK),
    D_156("D_156", ColorSpace.DARK),
    D_157("D_157", ColorSpace.DARK),
    D_158("D_158", ColorSpace.DARK),
    D_159("D_159", ColorSpace.DARK),
    D_160("D_160", ColorSpace.DARK),
    D_161("D_161", ColorSpace.DARK),
    D_162("D_162", ColorSpace.DARK),
    D_163("D_163", ColorSpace.DARK),
    D_164("D_164", ColorSpace.DARK),
    D_165("D_165", ColorSpace.DARK),
    D_166("D_166", ColorSpace.DARK),
    D_167("D_167", ColorSpace.DARK),
    D_168("D_168", ColorSpace.DARK),
    D_169("D_169_FIXED", ColorSpace.DARK),
    D_FOCUS("D_169", ColorSpace.DARK), //focus
    /**
     * From here to D_STATIC_HEADER_BACKGROUND the role names take numbered keys D_170 to D_178,
     * skipping D_173, with no _FIXED partner. No numbered constant exists for those slots, so the
     * role name is the only way to reach them; D_187 below works the same way.
     */
    D_TOOLTIPS_BACKGROUND("D_170", ColorSpace.DARK),
    D_COLLAPSIBLE_HEADER_BACKGROUND("D_171", ColorSpace.DARK),
    D_SYMBOL_BAR_BACKGROUND("D_172", ColorSpace.DARK),
    D_173("D_173", ColorSpace.DARK),
    D_TABLE_BACKGROUND("D_174", ColorSpace.DARK),
    D_CONTENT_BACKGROUND("D_175", ColorSpace.DARK),
    D_MARKED_TABLE_ROW("D_176", ColorSpace.DARK),
    D_SERVER_MESSAGES_BACKGROUND("D_177", ColorSpace.DARK),
    D_STATIC_HEADER_BACKGROUND("D_178", ColorSpace.DARK),
    D_179("D_179", ColorSpace.DARK),
    D_180("D_180", ColorSpace.DARK),
    D_181("D_181", ColorSpace.DARK),
    D_182("D_182", ColorSpace.DARK),
    D_183("D_183", ColorSpace.DARK),
    D_184("D_184", ColorSpace.DARK),
    D_185("D_185", ColorSpace.DARK),
    D_186("D_186", ColorSpace.DARK),
    D_SECOND_LEVEL_HEADER_BACKGROUND("D_187", ColorSpace.DARK),
    D_188("D_188", ColorSpace.DARK),
    D_189("D_189", ColorSpace.DARK),
    D_190("D_190", ColorSpace.DARK),
    D_191("D_191", ColorSpace.DARK),
    D_192("D_192", ColorSpace.DARK),
    D_193("D_193", ColorSpace.DARK),
    D_194("D_194", ColorSpace.DARK),
    D_195("D_195", ColorSpace.DARK),
    D_196("D_196", ColorSpace.DARK),
    D_197("D_197", ColorSpace.DARK),
    D_198("D_198", ColorSpace.DARK),
    /**
     * These dark constants use their own name as config key rather than the numbered scheme above,
     * so string lookups must use exactly these spellings.
     */
    D_SCHWAB_DIGITAL("D_SCHWAB_DIGITAL", ColorSpace.DARK),
    D_SCHWAB_ACTIVE("D_SCHWAB_ACTIVE", ColorSpace.DARK),
    D_SCHWAB_SECONDARY("D_SCHWAB_SECONDARY", ColorSpace.DARK),
    D_SCHWAB_TEXT("D_SCHWAB_TEXT", ColorSpace.DARK),
    D_SCHWAB_FADED("D_SCHWAB_FADED", ColorSpace.DARK),
    D_GUEST_PASS_ACTIVE("D_GUEST_PASS_ACTIVE", ColorSpace.DARK),
    D_GUEST_PASS_HOVER("D_GUEST_PASS_HOVER", ColorSpace.DARK),
    D_GUEST_PASS_PRESSED("D_GUEST_PASS_PRESSED", ColorSpace.DARK),

    /* Bright */
    B_201("B_201", ColorSpace.BRIGHT),
    /**
     * Bright slots follow the same pairing as the dark ones: B_202, B_220, B_228, B_229, B_237,
     * B_263, B_265 and B_266 each have a numbered constant on the _FIXED key and a role-named
     * constant on the plain key.
     */
    B_202("B_202_FIXED", ColorSpace.BRIGHT),
    B_TEXT_AND_VALUES("B_202", ColorSpace.BRIGHT),
    B_203("B_203", ColorSpace.BRIGHT),
    B_204("B_204", ColorSpace.BRIGHT),
    B_205("B_205", ColorSpace.BRIGHT),
    B_206("B_206", ColorSpace.BRIGHT),
    B_207("B_207", ColorSpace.BRIGHT),
    B_208("B_208", ColorSpace.BRIGHT),
    B_209("B_209", ColorSpace.BRIGHT),
    B_210("B_210", ColorSpace.BRIGHT),
    B_211("B_211", ColorSpace.BRIGHT),
    B_212("B_212", ColorSpace.BRIGHT),
    B_213("B_213", ColorSpace.BRIGHT),
    B_214("B_214", ColorSpace.BRIGHT),
    B_215("B_215", ColorSpace.BRIGHT),
    B_216("B_216", ColorSpace.BRIGHT),
    B_217("B_217", ColorSpace.BRIGHT),
    B_218("B_218", ColorSpace.BRIGHT),
    B_219("B_219", ColorSpace.BRIGHT),
    B_220("B_220_FIXED", ColorSpace.BRIGHT),
    B_PRICE_UP_SECONDARY("B_220", ColorSpace.BRIGHT),
    B_221("B_221", ColorSpace.BRIGHT),
    B_222("B_222", ColorSpace.BRIGHT),
    B_223("B_223", ColorSpace.BRIGHT),
    B_224("B_224", ColorSpace.BRIGHT),
    B_225("B_225", ColorSpace.BRIGHT),
    B_226("B_226", ColorSpace.BRIGHT),
    B_227("B_227", ColorSpace.BRIGHT),
    B_228("B_228_FIXED", ColorSpace.BRIGHT),
    B_PRICE_UP("B_228", ColorSpace.BRIGHT),
    B_229("B_229_FIXED", ColorSpace.BRIGHT),
    B_PRICE_DOWN("B_229", ColorSpace.BRIGHT),
    B_230("B_230", ColorSpace.BRIGHT),
    B_231("B_231", ColorSpace.BRIGHT),
    B_232("B_232", ColorSpace.BRIGHT),
    B_233("B_233", ColorSpace.BRIGHT),
    B_234("B_234", ColorSpace.BRIGHT),
    B_235("B_235", ColorSpace.BRIGHT),
    B_236("B_236", ColorSpace.BRIGHT),
    B_237("B_237_FIXED", ColorSpace.BRIGHT),
    B_PRICE_DOWN_SECONDARY("B_237", ColorSpace.BRIGHT),
    B_238("B_238", ColorSpace.BRIGHT),
    B_239("B_239", ColorSpace.BRIGHT),
    B_240("B_240", ColorSpace.BRIGHT),
    B_241("B_241", ColorSpace.BRIGHT),
    B_242("B_242", ColorSpace.BRIGHT),
    B_243("B_243", ColorSpace.BRIGHT),
    B_244("B_244", ColorSpace.BRIGHT),
    B_245("B_245", ColorSpace.BRIGHT),
    B_246("B_246", ColorSpace.BRIGHT),
    B_247("B_247", ColorSpace.BRIGHT),
    B_248("B_248", ColorSpace.BRIGHT),
    B_249("B_249", ColorSpace.BRIGHT),
    B_250("B_250", ColorSpace.BRIGHT),
    B_251("B_251", ColorSpace.BRIGHT),
    B_252("B_252", ColorSpace.BRIGHT),
    B_253("B_253", ColorSpace.BRIGHT),
    B_254("B_254", ColorSpace.BRIGHT),
    B_255("B_255", ColorSpace.BRIGHT),
    B_256("B_256", ColorSpace.BRIGHT),
    B_257("B_257", ColorSpace.BRIGHT),
    B_258("B_258", ColorSpace.BRIGHT),
    B_259("B_259", ColorSpace.BRIGHT),
    B_260("B_260", ColorSpace.BRIGHT),
    B_261("B_261", ColorSpace.BRIGHT),
    B_262("B_262", ColorSpace.BRIGHT),
    B_263("B_263_FIXED", ColorSpace.BRIGHT),
    B_FOCUS("B_263", ColorSpace.BRIGHT), //Bright focus
    B_TOOLTIPS_BACKGROUND("B_264", ColorSpace.BRIGHT),
    B_265("B_265_FIXED", ColorSpace.BRIGHT),
    B_COLLAPSIBLE_HEADER_BACKGROUND("B_265", ColorSpace.BRIGHT),
    B_266("B_266_FIXED", ColorSpace.BRIGHT),
    B_SYMBOL_BAR_BACKGROUND("B_266", ColorSpace.BRIGHT),
    B_267("B_267", ColorSpace.BRIGHT),
    /**
     * B_264 and B_268 through B_273, like B_279 further down, have no numbered partner and are
     * reachable only through their role names.
     */
    B_TABLE_BACKGROUND("B_268", ColorSpace.BRIGHT),
    B_CONTENT_BACKGROUND("B_269", ColorSpace.BRIGHT),
    B_MARKED_TABLE_ROW("B_270", ColorSpace.BRIGHT),
    B_SERVER_MESSAGES_BACKGROUND("B_271", ColorSpace.BRIGHT),
    B_STATIC_HEADER_BACKGROUND("B_272", ColorSpace.BRIGHT),
    /**
     * Matching roles sit at no fixed number offset between the two spaces. The platform background
     * reads D_101 on the dark side but B_273 here, and D_PRICE_UP reads D_119 while B_PRICE_UP
     * reads B_228.
     */
    B_PLATFORM_BACKGROUND("B_273", ColorSpace.BRIGHT),
    B_274("B_274", ColorSpace.BRIGHT),
    B_275("B_275", ColorSpace.BRIGHT),
    B_276("B_276", ColorSpace.BRIGHT),
    B_277("B_277", ColorSpace.BRIGHT),
    B_278("B_278", ColorSpace.BRIGHT),
    B_SECOND_LEVEL_HEADER_BACKGROUND("B_279", ColorSpace.BRIGHT),
    B_280("B_280", ColorSpace.BRIGHT),
    B_281("B_281", ColorSpace.BRIGHT),
    B_282("B_282", ColorSpace.BRIGHT),
    B_283("B_283", ColorSpace.BRIGHT),
    B_284("B_284", ColorSpace.BRIGHT),
    B_285("B_285", ColorSpace.BRIGHT),
    B_286("B_286", ColorSpace.BRIGHT),
    B_287("B_287", ColorSpace.BRIGHT),
    B_288("B_288", ColorSpace.BRIGHT),
    B_289("B_289", ColorSpace.BRIGHT),
    B_290("B_290", ColorSpace.BRIGHT),
    B_291("B_291", ColorSpace.BRIGHT),
    B_292("B_292", ColorSpace.BRIGHT),
    B_293("B_293", ColorSpace.BRIGHT),
    /**
     * As on the dark side, these bright constants are keyed by their own names.
     */
    B_SCHWAB_DIGITAL("B_SCHWAB_DIGITAL", ColorSpace.BRIGHT),
    B_SCHWAB_ACTIVE("B_SCHWAB_ACTIVE", ColorSpace.BRIGHT),
    B_SCHWAB_SECONDARY("B_SCHWAB_SECONDARY", ColorSpace.BRIGHT),
    B_SCHWAB_TEXT("B_SCHWAB_TEXT", ColorSpace.BRIGHT),
    B_SCHWAB_FADED("B_SCHWAB_FADED", ColorSpace.BRIGHT),
    B_GUEST_PASS_ACTIVE("B_GUEST_PASS_ACTIVE", ColorSpace.BRIGHT),
    B_GUEST_PASS_HOVER("B_GUEST_PASS_HOVER", ColorSpace.BRIGHT),
    /**
     * Declaration order sets ordinal() and the order of values(), which is also the iteration
     * order of any EnumMap keyed by this type, such as ColorPalette's colorMap. Inserting a
     * constant shifts every later ordinal.
     */
    B_GUEST_PASS_PRESSED("B_GUEST_PASS_PRESSED", ColorSpace.BRIGHT);



    /**
     * Key string as it appears in the color configuration; ColorPalette.getColorKey maps it back
     * to this constant. It must stay unique across all constants, or the later duplicate wins the
     * reverse lookup.
     */
    private final String originalConfigKey;
    /**
     * Space whose palette may answer for this key; ColorPalette.checkColorKey rejects the key on a
     * palette of any other space.
     */
    private final ColorSpace colorSpace;

    /**
     * Runs once per constant during class initialization, so both fields are fixed for the life of
     * the program.
     */
    ColorKey(String originalConfigKey, ColorSpace colorSpace) {
        this.originalConfigKey = originalConfigKey;
        this.colorSpace = colorSpace;
    }

    /**
     * Read by ColorPalette when it builds its string-to-constant map at class load.
     */
    public String getOriginalConfigKey() {
        return originalConfigKey;
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }

}
