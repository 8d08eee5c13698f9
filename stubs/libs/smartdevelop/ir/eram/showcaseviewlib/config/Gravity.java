// Stand-in for the GuideView showcase library, which no Maven registry serves here: where the
// message box goes; the stand-in places it above or below the target, whichever has more room.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    auto
}
