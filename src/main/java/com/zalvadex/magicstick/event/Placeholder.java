package com.zalvadex.magicstick.event;

/**
 * The type Placeholder.
 */
public class Placeholder {
}
