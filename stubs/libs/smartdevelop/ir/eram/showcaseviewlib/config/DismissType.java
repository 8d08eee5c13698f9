// Stand-in for the GuideView showcase library, which no Maven registry serves here: how a guide
// is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /** A touch outside the target view. */
    outside,
    /** A touch anywhere. */
    anywhere,
    /** A touch on the target view. */
    targetView
}
