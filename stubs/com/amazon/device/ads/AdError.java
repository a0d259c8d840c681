// Stand-in for the Amazon APS error (com.amazon.device.ads), which this build cannot have: what a bid
// request answers when it gets no bid; it carries a message.
package com.amazon.device.ads;

public final class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
