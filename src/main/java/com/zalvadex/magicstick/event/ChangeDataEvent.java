package com.zalvadex.magicstick.event;

/**
 * The type Change data event.
 */
public class ChangeDataEvent {
}
