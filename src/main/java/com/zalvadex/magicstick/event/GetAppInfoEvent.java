package com.zalvadex.magicstick.event;

/**
 * The type Get app info event.
 */
public class GetAppInfoEvent {
}
