// Replacement for the channel reader library's result (not served): the channel read from the APK.
package com.meituan.android.walle;

/**
 * Holds only the channel; the library's ChannelInfo also carries the JSON's other keys, returned
 * by getExtraInfo, which this stub drops.
 */
public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
