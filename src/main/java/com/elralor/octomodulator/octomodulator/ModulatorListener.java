/*
 * Callbacks that tell a view about a new variant number or a refresh request.
 */
package com.elralor.octomodulator.octomodulator;

public interface ModulatorListener {
    void onVariantChanged(int newVariant);
    void onRefresh();
}
