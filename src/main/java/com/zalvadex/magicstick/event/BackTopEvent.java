package com.zalvadex.magicstick.event;

/**
 * The type Back top event.
 */
public class BackTopEvent{
}
