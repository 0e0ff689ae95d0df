package com.pribetro.android.data.model.local;

import java.io.Serializable;

/**
 * One choice of a wheel: the text shown and the value it stands for.
 */
public class WheelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;
    private final String value;

    public WheelItem(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
