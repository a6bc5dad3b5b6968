/*
 * Abstract, member-less base type that every event class shown extends.
 */
package com.quadavik.event;

public abstract class Event {
}
