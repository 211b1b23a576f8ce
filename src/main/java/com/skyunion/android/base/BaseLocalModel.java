package com.skyunion.android.base;

import java.io.Serializable;

/** Base of the app's locally stored models (kept in preferences and passed in intents). */
public class BaseLocalModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseLocalModel() {
    }
}
