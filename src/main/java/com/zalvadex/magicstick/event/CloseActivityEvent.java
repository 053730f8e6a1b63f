package com.zalvadex.magicstick.event;

/**
 * The type Close activity event.
 */
public class CloseActivityEvent {
}
