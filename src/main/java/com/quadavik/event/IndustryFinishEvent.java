/*
 * Carries the chosen ingredient and craft lists to receivers. The lists are stored as passed, not
 * copied, so later changes to them show through.
 */
package com.quadavik.event;

import java.util.ArrayList;

/**
 * Choosing ingredients and crafts finished.
 */
public class IndustryFinishEvent extends Event {
    public final ArrayList<String> ingredients;
    public final ArrayList<String> crafts;

    public IndustryFinishEvent(ArrayList<String> ingredients, ArrayList<String> crafts) {
        this.ingredients = ingredients;
        this.crafts = crafts;
    }

}
