package com.zalvadex.magicstick.event;

/**
 * The type Spacer.
 */
public class Spacer {
}
