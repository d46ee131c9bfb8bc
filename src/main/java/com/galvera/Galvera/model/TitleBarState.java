package com.galvera.Galvera.model;

import org.json.JSONObject;

/**
 * What a screen's title bar shows. A page describes it as JSON ("title", "show_back_button",
 * "custom_back_button_behaviour"); the keys it leaves out keep their defaults.
 */
public final class TitleBarState {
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
        if (state != null) {
            title = state.optString("title", null);
            showBackButton = state.optBoolean("show_back_button");
            customBackButtonBehaviour = state.optBoolean("custom_back_button_behaviour");
        }
    }
}
