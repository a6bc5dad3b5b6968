/*
 * Event carrying a Class<?> reference in a public, non-final field.
 */
package com.quadavik.event;

public class ClassEvent extends Event {
    
    public Class<?> type;
    
    public ClassEvent(Class<?> type) {
        this.type = type;
    }
}
