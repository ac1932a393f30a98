package com.jalvebex.miroro.lite.event;

/**
 * Posted when a pushed room is waiting in MainActivity.takePendingNavItem.
 */
public class NavListEvent {
}
