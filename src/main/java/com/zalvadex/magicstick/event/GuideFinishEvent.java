package com.zalvadex.magicstick.event;

/**
 * Posted when one of the tutorial guides closes while a permission was still missing.
 */
public class GuideFinishEvent {
}
