/*
 * Callback asking an implementer to show a tutorial page, with three boolean flags.
 */
package com.dralerel.Old.Interfaces;

public interface TutInterface {
    public void showTutorial(int page, boolean title, boolean desc, boolean richText);
}
