package com.quadavik.event;

/**
 * A city was chosen for the screen given as target.
 */
public class CityChooseEvent extends Event {
    public final Object target;
    public final String cityName;

    public CityChooseEvent(Object target, String cityName) {
        this.target = target;
        this.cityName = cityName;
    }

    public boolean isTarget(Object receiver) {
        return target == receiver;
    }

}
