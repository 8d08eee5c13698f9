// Stand-in for the GuideView showcase library, which no Maven registry serves here: a dimmed
// overlay over the activity's window showing the title and content text, removed by a touch as
// its DismissType says, after which the GuideListener is told.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final View target;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout box;
    private float lastX = -1, lastY = -1;

    private GuideView(Builder b) {
        super(b.context);
        target = b.targetView;
        dismissType = b.dismissType == null ? DismissType.anywhere : b.dismissType;
        listener = b.guideListener;
        // The whole window gets one flat dim colour, the target included. The library instead
        // leaves the target visible through a cut-out and draws a line from it to the message box.
        setBackgroundColor(0x99000000);
        setClickable(true);

        box = new LinearLayout(b.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        box.setPadding(pad, pad, pad, pad);
        if (b.title != null && b.title.length() > 0) {
            TextView title = new TextView(b.context);
            title.setText(b.title);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleTextSize);
            box.addView(title);
        }
        TextView content = new TextView(b.context);
        content.setText(b.contentSpan != null ? b.contentSpan : b.contentText);
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize);
        box.addView(content);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_VERTICAL);
        lp.setMargins(pad * 2, pad * 2, pad * 2, pad * 2);
        addView(box, lp);
    }

    /** Adds the overlay over the activity's window content. */
    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null)
            return;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(new Runnable() {
            @Override
            public void run() {
                placeBox();
            }
        });
    }

    /** Removes the overlay and tells the listener. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        if (listener != null)
            listener.onDismiss(target);
    }

    // The box goes below the target when the target is in the upper half, else above it.
    private void placeBox() {
        Rect r = targetRect();
        if (r == null || getHeight() == 0)
            return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        lp.gravity = r.centerY() < getHeight() / 2 ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM;
        if (lp.gravity == android.view.Gravity.TOP)
            lp.topMargin = r.bottom;
        else
            lp.bottomMargin = getHeight() - r.top;
        box.setLayoutParams(lp);
    }

    private Rect targetRect() {
        if (target == null || !target.isShown())
            return null;
        int[] t = new int[2];
        int[] me = new int[2];
        target.getLocationOnScreen(t);
        getLocationOnScreen(me);
        int left = t[0] - me[0], top = t[1] - me[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastX = event.getX();
            lastY = event.getY();
            performClick();
            lastX = lastY = -1;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A click with no touch position (e.g. performClick from code) counts as outside the target.
        Rect r = targetRect();
        boolean onTarget = lastX >= 0 && r != null && r.contains((int) lastX, (int) lastY);
        if (dismissType == DismissType.anywhere
                || (dismissType == DismissType.outside && !onTarget)
                || (dismissType == DismissType.targetView && onTarget))
            dismiss();
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private Spannable contentSpan;
        private Gravity gravity;
        private DismissType dismissType;
        private GuideListener guideListener;
        private int titleTextSize = 18;
        private int contentTextSize = 14;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            this.targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentSpan(Spannable span) {
            this.contentSpan = span;
            return this;
        }

        /**
         * This stub keeps the gravity but never reads it, so the box always goes above or below
         * the target by the half-screen rule in placeBox. The library uses this setting to place
         * its message box.
         */
        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
