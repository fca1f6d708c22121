/*
 * Declares a single callback that receives the view that was clicked.
 */
package com.brametix.mbank.view;

import android.view.View;

public interface PopItemClickListener {
	void onClick(View v);
}
