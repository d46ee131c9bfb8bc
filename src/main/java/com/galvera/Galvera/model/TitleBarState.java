/*
 * A mutable holder of title bar settings that defaults to a visible bar with a text label and no
 * buttons.
 */
package com.galvera.Galvera.model;

import org.json.JSONObject;

/**
 * What a screen's title bar shows.
 */
public final class TitleBarState {
    /**
     * LABEL is the only mode and is also the default.
     */
    public enum TitleMode {
        LABEL
    }

    public TitleMode titleMode = TitleMode.LABEL;
    public String title;
    public boolean visible = true;
    public boolean showCloseButton;
    public boolean showBackButton;
    public boolean customBackButtonBehaviour;
    public String closeButtonAction;
    public String closeButtonText;

    public TitleBarState(JSONObject state) {
    }
}
