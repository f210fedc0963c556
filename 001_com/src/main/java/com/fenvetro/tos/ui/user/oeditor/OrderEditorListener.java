/*
 * Callback for changes to order editor data; OrderEditorModel calls it after each entity list
 * change.
 */
package com.fenvetro.tos.ui.user.oeditor;

import java.util.EventListener;

public interface OrderEditorListener extends EventListener{
	
	public void orderEditorDataChanged();

}
