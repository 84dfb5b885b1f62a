/*
 * Callback reporting whether a box is paired, and first interaction.
 */
package com.quavidex.btxinsmart.inter;

public interface PariedBox {
    void onPariedBox(boolean isPaired,boolean isFirstInteraction);
}
