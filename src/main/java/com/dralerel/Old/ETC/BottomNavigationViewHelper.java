/*
 * Turns off the shifting style of a BottomNavigationView by setting a private field of its menu
 * view through reflection, then clears shifting on each item and reapplies its checked state.
 */
package com.dralerel.Old.ETC;

import android.annotation.SuppressLint;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // Expects the menu view to be the first child; any other type there throws
        // ClassCastException, which the catches below do not handle.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // If the field is absent, the lookup throws before the loop runs, so no item is
            // changed and the call does nothing.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        }  catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
