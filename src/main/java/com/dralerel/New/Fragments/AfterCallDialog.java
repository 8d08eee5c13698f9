/*
 * An empty support DialogFragment subclass that adds no behaviour of its own.
 */
package com.dralerel.New.Fragments;

import android.support.v4.app.DialogFragment;

public class AfterCallDialog extends DialogFragment {
}
