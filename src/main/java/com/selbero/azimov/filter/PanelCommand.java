/*
 * Immutable command naming a panel by int id, one of the open, close or toggle actions, and
 * whether the change animates.
 */
package com.selbero.azimov.filter;

public class PanelCommand {
    
    public static enum PanelAction {
        open,
        close,
        toggle,
        ;
    }
    
    
    public final int panel;
    public final PanelAction action;
    public final boolean animate;

    /**
     * Delegates with animate set to false, so commands are unanimated unless the three-argument
     * form asks otherwise.
     */
    public PanelCommand(int panel, PanelAction action) {
        this(panel, action, false);
    }

    public PanelCommand(int panel, PanelAction action, boolean animate) {
        this.panel = panel;
        this.action = action;
        this.animate = animate;
    }   
}
