/*
 * Callback for a click on a list item, given the clicked view and its position.
 */
package com.dralerel.Old.Activities.Signup;

import android.view.View;

public interface DownSliderRvClickListener {
    void downSliderRvClickListener(View v,int pos);
}
