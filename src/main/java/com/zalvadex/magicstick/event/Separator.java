package com.zalvadex.magicstick.event;

/**
 * The type Separator.
 */
public class Separator {
}
