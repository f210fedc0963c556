/*
 * Builds alert text from AlertField values supplied by caller-given providers. parseTemplate
 * expands ${id} placeholders in a template, composeTemplate produces such a template with one
 * Name=${id} pair per field, and composeReport lists name=value pairs directly. Names default to
 * each field's default GUI name.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.AlertField;

import java.util.Collection;

public class AlertParser {

	private AlertParser() {}

	public static class DefaultNameProvider implements NameProvider {
		public static final DefaultNameProvider INSTANCE = new DefaultNameProvider();
		public String nameOf(AlertField field) { return field.getGuiName().getDefault(); }
	}
	
	public interface ValueProvider {
		public String valueOf(AlertField field);
	}
	
	public interface NameProvider {
		public String nameOf(AlertField field);
	}

/** Builds the alert message: the {@code alert_description} followed by " is triggered " and the
 * {@code template}, where each {@code ${FieldId}} part is replaced by the value of that field.
 * 
 * <p>If any {@code template} part is not resolved it will be inserted as is
 */
	public static String parseTemplate(String template, String alert_description, ValueProvider valueProvider) {
		if (template == null) { template = ""; }
		if (alert_description == null) { alert_description = ""; }

		StringBuilder text = new StringBuilder(template.length() + alert_description.length() + 50)
				.append(alert_description).append(" is triggered ");
		
		int i = 0;
		for (int n = template.length(); i < n; ) {
			// A placeholder needs at least one character after "${", and its field id runs to the
			// next '}'. If there is no '}' or AlertField.find returns null, only the '$' is copied
			// and scanning resumes at the '{', so an unresolved placeholder stays as text.
			// Example: description "Alert" and template "at ${X}", with X known and valued 5, give
			// "Alert is triggered at 5".
			if (i + 2 < n && template.charAt(i) == '$' && template.charAt(i + 1) == '{') {
				int st = template.indexOf('}', i + 2);
				String field = st < 0 ? null : template.substring(i + 2, st);
				AlertField alertField = field == null ? null : AlertField.find(field, null);
				// Insert string representation of the field
				if (alertField != null) {
					text.append(valueProvider.valueOf(alertField));
					i = st + 1;
					continue;
				}
			}
			text.append(template.charAt(i));
			i++;
		}
		return text.toString();
	}

	public static String composeReport(Collection<AlertField> fields, String preText, String postText, ValueProvider valueProvider) {
		return composeReport(fields, preText, postText, valueProvider, DefaultNameProvider.INSTANCE);
	}

	public static String composeReport(Collection<AlertField> fields, String preText, String postText, ValueProvider valueProvider, NameProvider nameProvider) {
		if (preText == null) { preText = ""; }
		StringBuilder sb = new StringBuilder(fields.size() * 10 + preText.length() + 50).append(preText);
		for (AlertField field : fields) {
			sb.append(nameProvider.nameOf(field)).append('=').append(valueProvider.valueOf(field)).append(' ');
		}
		sb.append(postText);
		// trim drops the space left after the last pair, as well as leading blanks in preText and
		// trailing blanks in postText. Example: preText "Hi ", fields Last=10 and Bid=9, and
		// postText "" give "Hi Last=10 Bid=9".
		return sb.toString().trim();
	}

	public static String composeTemplate(Collection<AlertField> requiredFields) {
		if (requiredFields == null || requiredFields.isEmpty()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder(50); 
			for (AlertField field : requiredFields) {
				sb.append(field.getGuiName().getDefault()).append("=${").append(field.getId()).append("} ");
			}
			return sb.toString();
		}
	}

}
