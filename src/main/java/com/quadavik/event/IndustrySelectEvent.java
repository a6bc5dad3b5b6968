package com.quadavik.event;

import java.util.ArrayList;

/**
 * Industries were selected: type, one code, or the codes.
 */
public class IndustrySelectEvent extends Event {
    public final int type;
    public final String code;
    public final ArrayList<String> codes;

    public IndustrySelectEvent(int type, String code, ArrayList<String> codes) {
        this.type = type;
        this.code = code;
        this.codes = codes;
    }

}
