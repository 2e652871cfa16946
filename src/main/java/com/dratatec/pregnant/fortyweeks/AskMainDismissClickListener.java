/*
 * Closes the ask options popup's dialog on click, and does nothing if the popup has no dialog yet.
 */
package com.dratatec.pregnant.fortyweeks;

import android.view.View;

final class AskMainDismissClickListener implements View.OnClickListener {
	final AskMainActivity.AskOptionsPopup host;
	
	AskMainDismissClickListener(AskMainActivity.AskOptionsPopup host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(final View view) {
		if (this.host.dialog != null) {
			this.host.dialog.dismiss();
		}
	}
}
