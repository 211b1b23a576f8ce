package com.cylerix.android.keepsafe.lock.data.model;

import java.util.ArrayList;
import java.util.List;

/** The app-lock pattern: the indexes of the dots in drawing order. Saved as JSON. */
public class PassWordModel {
    private List<Integer> gesturePassWord = new ArrayList<>();
    /** The PIN set on the number pad (NumberUnLockView); null until one is set. */
    private String numberPassWord;

    public String getNumberPassWord() {
        return numberPassWord;
    }

    public void setNumberPassWord(String numberPassWord) {
        this.numberPassWord = numberPassWord;
    }

    public List<Integer> getGesturePassWord() {
        return gesturePassWord;
    }

    public void setGesturePassWord(List<Integer> gesturePassWord) {
        this.gesturePassWord = gesturePassWord;
    }
}
