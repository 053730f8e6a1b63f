package com.zalvadex.magicstick.event;

/**
 * The type App info finish event.
 */
public class AppInfoFinishEvent {
}
