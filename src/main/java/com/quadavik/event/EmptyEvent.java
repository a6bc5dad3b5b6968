package com.quadavik.event;

/**
 * 空事件
 */
public class EmptyEvent extends Event {
}
