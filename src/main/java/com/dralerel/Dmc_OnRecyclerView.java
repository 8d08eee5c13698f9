/*
 * Callback pair for a row's cancel and detail buttons, given view and position.
 */
package com.dralerel;

import android.view.View;

public interface Dmc_OnRecyclerView {
    void onCancelButtonClick(View view, int position);
    void onDetailButtonClick(View view, int position);
}
