/*
 * Drives an expandable action menu. An ImageButton toggles a ConstraintLayout of
 * FloatingActionButtons, each paired with a label TextView at the same index, and an anchor
 * TextView stands in for the menu while it is closed. Opening rotates the toggle, fades the
 * buttons and labels in one after another, and sets the shared bnvClickable flag false. Closing
 * reverses the rotation, fades them out in reverse order, sets the flag true, and hides the layout
 * only after the fades finish.
 */
package com.dralerel.Old.MyClasses;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FloatingActionMenu {
    private ConstraintLayout clo;
    private Context context;
    private ImageButton IBContainer;
    /**
     * Shared with the caller; it is set false while the menu opens and true as soon as closing
     * begins.
     */
    AtomicBoolean bnvClickable;
    private List<FloatingActionButton> fabList;
    private List<TextView> tvList;
    private TextView textView;

    /**
     * fabList and tvList must be the same length: the label listeners index fabList by label
     * position, and the fades index tvList by button position.
     */
    public FloatingActionMenu(Context context, ImageButton IBcontainer, TextView anchor, List<FloatingActionButton> fabList, List<TextView> tvList, ConstraintLayout clo, AtomicBoolean bnvClickable) {
        this.context = context;
        this.fabList = fabList;
        this.tvList = tvList;
        this.clo = clo;
        this.IBContainer = IBcontainer;
        this.textView = anchor;
        this.bnvClickable = bnvClickable;

        setOns();
    }

    private void setOns() {
        for (int i = 0; i < tvList.size(); i++) {
            final int finalI = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabList.get(finalI).performClick();
                }
            });
        }

        // The anchor just forwards to the toggle, so both views open the menu the same way.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBContainer.performClick();
            }
        });


        IBContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's visibility is the open/closed state. When opening, the layout is
                // made visible before the fade-in starts so the animation can be seen.
                if (clo.getVisibility() == View.VISIBLE) {
                    hidingMenu();
                    bnvClickable.set(true);
                } else {
                    clo.setVisibility(View.VISIBLE);
                    showingMenu();
                    textView.setVisibility(View.GONE);
                    bnvClickable.set(false);
                }
            }
        });

    }


    /**
     * Toggles the menu, closing it when it is open, and hides the anchor at once. When that click
     * closes the menu, the close timer makes the anchor visible again once it finishes.
     */
    public void oneSelected() {
        IBContainer.performClick();
        textView.setVisibility(View.GONE);
    }

    public void hidingMenu() {
        animation(IBContainer, "rotation", 200, 0, -45, 0);

        for (int i = 1; i < fabList.size() + 1; i++) {
            // The delays count down so the last button fades first. With 3 buttons, items 1, 2 and
            // 3 start at 100, 50 and 0 ms, and each fade lasts 50 ms.
            animation(fabList.get(i - 1), "alpha", 50, 50 * (fabList.size() - i), 1, 0);
            animation(tvList.get(i - 1), "alpha", 50, 50 * (fabList.size() - i), 1, 0);
        }
        // Fires after 50 ms per button, 150 ms for 3, which is when the fade of the first button
        // (started last) ends. The 1000 ms tick interval has no effect here.
        new CountDownTimer(50 * fabList.size(), 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                clo.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void showingMenu() {
        animation(IBContainer, "rotation", 200, 0, 0, -45);
        for (int i = 1; i < fabList.size() + 1; i++) {
            // Item i starts at 50*i ms, so with 3 buttons the fade-ins begin at 50, 100 and 150
            // ms, from the top of the list down.
            animation(fabList.get(i - 1), "alpha", 50, 50 * i, 0, 1);
            animation(tvList.get(i - 1), "alpha", 50, 50 * i, 0, 1);
        }
    }


    /**
     * Animates a float property from values[0] to values[1]; further values are ignored, and at
     * least two must be passed. Start is the start delay in milliseconds.
     */
    public void animation(Object property, String ProprtyName, int duration, int Start, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(property, ProprtyName, values[0], values[1]);
        animator.setDuration(duration);
        animator.setStartDelay(Start);
        animator.start();
    }
}
