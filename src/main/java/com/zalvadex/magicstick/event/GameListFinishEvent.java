package com.zalvadex.magicstick.event;

/**
 * The type Game list finish event.
 */
public class GameListFinishEvent {
}
