package com.zalvadex.magicstick.event;

/**
 * The type Filler.
 */
public class Filler {
}
