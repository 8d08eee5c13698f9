// Stand-in for the GuideView showcase library, which no Maven registry serves here.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    /** Called after the guide has been removed, with the view it pointed at. */
    void onDismiss(View view);
}
