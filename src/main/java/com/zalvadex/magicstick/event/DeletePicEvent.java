package com.zalvadex.magicstick.event;

import java.util.List;

/**
 * The type Delete pic event.
 */
public class DeletePicEvent {

    /**
     * The Paths.
     */
    public List<String> paths;
    /**
     * The Type.
     */
    public int type;

    /**
     * Instantiates a new Delete pic event.
     *
     * @param paths the paths
     * @param type  the type
     */
    public DeletePicEvent(List<String> paths, int type) {
        this.paths = paths;
        // type is the WeChat manager page that opened the viewer: 1 pictures, 2 files.
        this.type = type;
    }
}
