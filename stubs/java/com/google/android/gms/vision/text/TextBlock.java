// Stand-in for Play services' TextBlock: a piece of recognized text.
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String mValue;

    public TextBlock(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
