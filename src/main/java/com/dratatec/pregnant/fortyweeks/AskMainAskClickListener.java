/*
 * Handles a tap in the ask options popup on the Ask stored in the view's tag: deletes it in the
 * default sort mode, otherwise marks it, then closes the popup.
 */
package com.dratatec.pregnant.fortyweeks;

import android.view.View;

import data.Ask;

final class AskMainAskClickListener implements View.OnClickListener {
	final AskMainActivity.AskOptionsPopup host;
	
	AskMainAskClickListener(AskMainActivity.AskOptionsPopup host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(final View view) {
		final Ask a = (Ask) view.getTag();
		if (this.host.activity.sortMode == this.host.activity.defaultMode) {
			this.host.activity.deleteAsk(a);
		}
		else {
			this.host.activity.markAsk(a);
		}
		this.host.dialog.dismiss();
	}
}
