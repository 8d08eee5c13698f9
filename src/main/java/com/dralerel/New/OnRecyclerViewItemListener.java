/*
 * Single callback for a tapped row view and its adapter position.
 */
package com.dralerel.New;

import android.view.View;

public interface OnRecyclerViewItemListener {
    void onClick(View view, int position);
}
