package com.jalvebex.miroro.player.ui.h5.redpacket;

import com.jalvebex.miroro.player.ui.h5.model.H5Entry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The room's red packets. Each update reports how many there are; one whose key was not seen
 * before in this room also reports a click, so a packet can be opened without a tap.
 */
public class RedPacketManager {

    public interface RedPacketListener {
        void onRedPacketCount(int count);

        void onRedPacketClicked();
    }

    private final RedPacketListener listener;
    private final List<H5Entry> packets = new ArrayList<>();
    private final Set<String> seenKeys = new HashSet<>();

    public RedPacketManager(RedPacketListener listener) {
        this.listener = listener;
    }

    public void reset() {
        packets.clear();
        seenKeys.clear();
    }

    public void update(List<H5Entry> items) {
        if (items == null) {
            return;
        }
        packets.clear();
        packets.addAll(items);
        boolean fresh = false;
        for (H5Entry item : items) {
            fresh |= seenKeys.add(item.key);
        }
        if (listener != null) {
            listener.onRedPacketCount(packets.size());
            if (fresh) {
                listener.onRedPacketClicked();
            }
        }
    }

    /**
     * The first red packet, or null when there is none.
     */
    public H5Entry getCurrent() {
        return packets.isEmpty() ? null : packets.get(0);
    }

    public int getCount() {
        return packets.size();
    }
}
