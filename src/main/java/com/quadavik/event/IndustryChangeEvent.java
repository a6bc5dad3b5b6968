package com.quadavik.event;

import java.util.ArrayList;

/**
 * Industries were chosen: type 0 carries the main industries (codes), other types one code.
 */
public class IndustryChangeEvent extends Event {
    public final int type;
    public final String code;
    public final ArrayList<String> codes;

    public IndustryChangeEvent(int type, String code, ArrayList<String> codes) {
        this.type = type;
        this.code = code;
        this.codes = codes;
    }

}
