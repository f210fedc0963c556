package com.fenvetro.tos.ui.user.util.sselector;

/**
 * Symbol transformer interface converts original inputed
 * symbol before its usage for subscription (after symbol search).
 *
 */
public interface SymbolTransformer {

  /**
   * Transforms original symbol to the 'adopted' one.
   * @param origin original symbol to transform
   * @return 'transformed' symbol
   */
  String transform(String origin);

}
