package com.jalvebex.miroro.view.fragment.badge;

import java.util.HashSet;
import java.util.Set;

/**
 * Which entries carry a red dot, by id (13 is the room's interaction entry).
 */
public class RedPointManager {
    private static final RedPointManager INSTANCE = new RedPointManager();

    private final Set<Integer> points = new HashSet<>();

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public boolean hasRedPoint(int id) {
        return points.contains(id);
    }
}
