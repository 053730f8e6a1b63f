package com.zalvadex.magicstick.event;

/**
 * The type Marker.
 */
public class Marker{
}
