/*
 * Callback interface that hands one selected string to its implementer.
 */
package com.dralerel.Old.Interfaces;

public interface RequestCallBack {
    public void afterSelection(String select);
}
