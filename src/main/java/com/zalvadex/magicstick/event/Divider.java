package com.zalvadex.magicstick.event;

/**
 * The type Divider.
 */
public class Divider {
}
