/*
 * Queues each add, remove and change in pending until runPendingAnimations starts it, then keeps
 * it in running until it ends. Each animate* override first cancels what the holder already has,
 * so a holder never has more than one entry. Every entry leaves through finish, which runs the
 * subclass clear hook and the matching dispatch*Finished call, whether it ends normally, is
 * cancelled, or is ended by RecyclerView. isRunning is true while either list holds entries.
 */
package tv.miroro.zues.widget.adapterview.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose subclasses only describe the animations: each add, remove and change runs
 * the matching animate* hook on the row's ViewPropertyAnimatorCompat, and the clear* hook resets
 * the row when it ends or is cancelled. Moves are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Entry kinds; the two change kinds separate the outgoing holder from the incoming one.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int CHANGE_OLD = 2;
    private static final int CHANGE_NEW = 3;

    /**
     * Queued by the animate* overrides and not yet started.
     */
    private List<Pending> pending = new ArrayList<>();
    /**
     * Started and waiting for their end listener or a cancel.
     */
    private List<Pending> running = new ArrayList<>();

    private static class Pending {
        final RecyclerView.ViewHolder holder;
        final int kind;

        Pending(RecyclerView.ViewHolder holder, int kind) {
            this.holder = holder;
            this.kind = kind;
        }
    }

    /**
     * Runs when the add is queued, before its animation starts, so a subclass can set the row's
     * starting state.
     */
    public void preAnimateAdd(RecyclerView.ViewHolder holder) {
    }

    public abstract void animateAdd(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation);

    public abstract void clearAdd(RecyclerView.ViewHolder holder);

    public abstract void animateRemove(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation);

    public abstract void clearRemove(RecyclerView.ViewHolder holder);

    public abstract void animateChangeOld(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation);

    public abstract void clearChangeOld(RecyclerView.ViewHolder holder);

    /**
     * Like preAnimateAdd, but for the incoming holder of a change.
     */
    public void preAnimateChangeNew(RecyclerView.ViewHolder holder) {
    }

    public abstract void animateChangeNew(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation);

    public abstract void clearChangeNew(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Finishes any earlier entry of this holder first, so it cannot finish the new one later.
        cancel(holder);
        preAnimateAdd(holder);
        pending.add(new Pending(holder, ADD));
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        cancel(holder);
        pending.add(new Pending(holder, REMOVE));
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Reported finished at once; false tells RecyclerView nothing was queued for this move.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // Same holder on both sides: there is nothing to cross-fade, so the change is reported
        // finished straight away.
        if (oldHolder == newHolder) {
            dispatchChangeFinished(oldHolder, true);
            return false;
        }
        cancel(oldHolder);
        pending.add(new Pending(oldHolder, CHANGE_OLD));
        // A null newHolder animates the outgoing row alone.
        if (newHolder != null) {
            cancel(newHolder);
            preAnimateChangeNew(newHolder);
            pending.add(new Pending(newHolder, CHANGE_NEW));
        }
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Copy, then clear, so anything queued while these start waits for the next run instead of
        // changing the list being walked.
        List<Pending> starting = new ArrayList<>(pending);
        pending.clear();
        for (final Pending item : starting) {
            final RecyclerView.ViewHolder holder = item.holder;
            // The subclass hook sets target values on the view's animator; the duration set
            // afterwards replaces any duration the hook chose.
            final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
            long duration;
            if (item.kind == ADD) {
                animateAdd(holder, animation);
                duration = getAddDuration();
            } else if (item.kind == REMOVE) {
                animateRemove(holder, animation);
                duration = getRemoveDuration();
            } else if (item.kind == CHANGE_OLD) {
                animateChangeOld(holder, animation);
                duration = getChangeDuration();
            } else {
                animateChangeNew(holder, animation);
                duration = getChangeDuration();
            }
            // Added before start, so an end that fires early still finds the entry to remove.
            running.add(item);
            animation.setDuration(duration).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    dispatchStarting(item);
                }

                @Override
                public void onAnimationEnd(View view) {
                    // Detached so the view's animator does not keep calling into this finished
                    // entry.
                    animation.setListener(null);
                    // remove returns false when cancel has already finished the entry, so finish
                    // runs once per entry.
                    if (running.remove(item)) {
                        finish(item);
                    }
                    // The last entry to end reports the whole batch as finished.
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            }).start();
        }
    }

    private void dispatchStarting(Pending item) {
        if (item.kind == ADD) {
            dispatchAddStarting(item.holder);
        } else if (item.kind == REMOVE) {
            dispatchRemoveStarting(item.holder);
        } else {
            dispatchChangeStarting(item.holder, item.kind == CHANGE_OLD);
        }
    }

    /**
     * Resets the row through its clear hook and tells RecyclerView the animation is over.
     */
    private void finish(Pending item) {
        if (item.kind == ADD) {
            clearAdd(item.holder);
            dispatchAddFinished(item.holder);
        } else if (item.kind == REMOVE) {
            clearRemove(item.holder);
            dispatchRemoveFinished(item.holder);
        } else if (item.kind == CHANGE_OLD) {
            clearChangeOld(item.holder);
            // true marks the outgoing holder and false the incoming one, as in
            // dispatchChangeStarting.
            dispatchChangeFinished(item.holder, true);
        } else {
            clearChangeNew(item.holder);
            dispatchChangeFinished(item.holder, false);
        }
    }

    /**
     * Ends the holder's pending and running animations at once, each through its clear hook.
     */
    private void cancel(RecyclerView.ViewHolder holder) {
        // Whichever of the end listener and finishAll removes a running entry first finishes it;
        // the other finds it already gone.
        ViewCompat.animate(holder.itemView).cancel();
        finishAll(pending, holder);
        // An animation cancelled before it started never reaches its listener.
        finishAll(running, holder);
    }

    private void finishAll(List<Pending> list, RecyclerView.ViewHolder holder) {
        // Walks backwards so that removing at i does not shift the entries still to visit.
        for (int i = list.size() - 1; i >= 0; i--) {
            Pending item = list.get(i);
            if (item.holder == holder) {
                list.remove(i);
                finish(item);
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        cancel(holder);
        // When this was the last entry, the batch is reported done here, as the end listener would
        // have done.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // Each cancel removes every entry of the holder it picks, so each pass shrinks the lists
        // and the loop ends.
        while (!pending.isEmpty() || !running.isEmpty()) {
            cancel((pending.isEmpty() ? running : pending).get(0).holder);
        }
        // Reported even when both lists were already empty.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pending.isEmpty() || !running.isEmpty();
    }
}
