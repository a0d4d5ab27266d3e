package com.ralmenia.linglong.event;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Posted on EventBus to have the main screen open the fragment it carries. Code -1000 opens it
 * plainly (mode 1 on top, mode 2 in place of the current one); any other code opens it for a
 * result with that code as the request code.
 */
public class OpenFragmentEvent {
    public SupportFragment target;
    public int code = -1000;
    public int mode = 1;

    public OpenFragmentEvent(SupportFragment target) {
        this.target = target;
    }
}
