/*
 * Encodes and decodes records of string fields. Fields are joined with ':' and a record ends with
 * ';', and any ':', ';' or backslash inside a field gets a backslash in front. unescape splits a
 * whole string back into records of fields. unescapeTokenBeforeChar splits only at the first
 * unescaped stop character.
 */
package com.fenvetro.tos.ui.user.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class StringConfigurationHelper {

   private static final char VALUE_CHAR = ':';
   private static final char END_CHAR = ';';

   public static final String VALUE_DELIM = String.valueOf(VALUE_CHAR);
   public static final String END_DELIM = String.valueOf(END_CHAR);

   private StringConfigurationHelper() {
   }

   /**
    * Builds one record without the ';' record end. Example: the parts "a:b" and "c" give a\:b:c. A
    * null part throws NullPointerException.
    */
   public static CharSequence escape(String... parts) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String part : parts) {
         if (first)
            first = false;
         else
            sb.append(VALUE_CHAR);
         for (int i = 0; i < part.length(); i++) {
            char ch = part.charAt(i);
            if ((ch == VALUE_CHAR) || (ch == END_CHAR) || (ch == '\\')) {
               sb.append('\\');
            }
            sb.append(ch);
         }
      }
      return sb;
   }

   /**
    * Example: "a:b;c" gives [a, b] and [c]. Text after the last ';' always forms a final record.
    * So "a:b;" yields a second record holding one empty field, and an empty string yields one
    * record with one empty field.
    */
   public static Collection<String[]> unescape(String s) {
      List<String[]> result = new ArrayList<String[]>();
      List<String> cur_list = new ArrayList<String>();
      StringBuilder curr_token = new StringBuilder();
      for (int i = 0; i < s.length(); i++) {
         char ch = s.charAt(i);
         if (ch == END_CHAR) {
            cur_list.add(curr_token.toString());
            result.add(cur_list.toArray(new String[cur_list.size()]));
            curr_token.delete(0, curr_token.length());
            cur_list.clear();
         } else if (ch == VALUE_CHAR) {
            cur_list.add(curr_token.toString());
            curr_token.delete(0, curr_token.length());
         } else if (ch == '\\') {
            //  check escape symbol
            if (++i < s.length()) {
               ch = s.charAt(i);
               curr_token.append(ch);
            }
         } else {
            curr_token.append(ch);
         }
      }
      cur_list.add(curr_token.toString());
      if (!cur_list.isEmpty()) {
         result.add(cur_list.toArray(new String[cur_list.size()]));
      }
      return result;
   }

   /**
    * Returns two strings: the unescaped text before the first unescaped stopChar, and the rest
    * after it, still escaped. Example: a\:b:c with ':' gives "a:b" and "c". If stopChar never
    * occurs, the result is an empty array.
    */
   public static String[] unescapeTokenBeforeChar(String s, char stopChar) {
      List<String> cur_list = new ArrayList<String>();
      StringBuilder curr_token = new StringBuilder();
      for (int i = 0; i < s.length(); i++) {
         char ch = s.charAt(i);
         if (ch == stopChar) {
            cur_list.add(curr_token.toString());
            cur_list.add(s.substring(i + 1));
            return cur_list.toArray(new String[cur_list.size()]);
         } else if (ch == '\\') {
            //  check escape symbol
            if (++i < s.length()) {
               ch = s.charAt(i);
               curr_token.append(ch);
            }
         } else {
            curr_token.append(ch);
         }
      }
      return cur_list.toArray(new String[cur_list.size()]);
   }

   /**
    * Joins the symbols with commas and no escaping, so a symbol that contains a comma cannot be
    * split back out.
    */
   public static String asString(Collection<String> collection) {
      boolean first = true;
      StringBuilder sb = new StringBuilder();
      for (String symbol : collection) {
         if (!first)
            sb.append(',');
         sb.append(symbol);
         if (first)
            first = false;
      }
      return sb.toString();
   }
}
