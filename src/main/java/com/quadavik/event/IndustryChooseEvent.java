package com.quadavik.event;

import java.util.ArrayList;

/**
 * An industry code (or the chosen codes) was picked.
 */
public class IndustryChooseEvent extends Event {
    public final String iuCode;
    public final ArrayList<String> codes;

    public IndustryChooseEvent(String iuCode, ArrayList<String> codes) {
        this.iuCode = iuCode;
        this.codes = codes;
    }

}
