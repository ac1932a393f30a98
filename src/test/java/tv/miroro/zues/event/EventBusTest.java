/*
 * Tests EventBus with AccountEvent posts. After login, the main screen's nickname must change.
 * Then a Receiver with a default subscriber and an IO subscriber is posted to from a background
 * thread. The default subscriber must run on the main looper and the IO subscriber off it. A
 * receiver unregistered before the post must get nothing. A receiver unregistered after a post but
 * before the main thread runs must get no main-thread delivery.
 */
package tv.miroro.zues.event;

import android.os.Looper;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.event.AccountEvent;
import com.jalvebex.miroro.lite.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's one event bus: who receives a post, and on which thread. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /** Notes each delivery and whether it ran on the main thread. */
    public static class Receiver {
        /**
         * CopyOnWriteArrayList lets the IO subscriber add from another thread while the test
         * thread reads the list.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMain(AccountEvent event) {
            // Each entry records whether the delivery ran on the main looper, giving "main true"
            // or "io false" when the threads are right.
            got.add("main " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Subscribe(thread = EventThread.IO)
        public void onIo(AccountEvent event) {
            got.add("io " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void loginShowsInMainScreenMenu() {
        // The main screen is started before login so its nickname view already exists when the
        // event arrives.
        MainActivity main = AppTest.startMain().get();
        final TextView nickname = main.findViewById(R.id.tv_my_nickname);
        // LoginCallback posts AccountEvent; MainFragment's subscriber refreshes the menu
        AppTest.login("13800000001", "123456");
        // Polls because the update arrives through the bus after login returns.
        waitFor(() -> "Luna".contentEquals(nickname.getText()));
    }

    @Test
    public void postReachesRegisteredOnTheNamedThreadOnly() throws InterruptedException {
        Receiver kept = new Receiver();
        Receiver dropped = new Receiver();
        Receiver late = new Receiver();
        EventBus.register(kept);
        EventBus.register(dropped);
        EventBus.unregister(dropped);
        // Posting from a new thread shows that the default subscriber still runs on the main
        // looper whatever thread posts.
        Thread poster = new Thread(() -> EventBus.post(new AccountEvent(1)));
        poster.start();
        // join() makes the post finish before the test starts waiting for deliveries.
        poster.join();
        // Two entries mean each subscriber of kept ran exactly once for one post.
        waitFor(() -> kept.got.size() == 2);
        assertTrue(kept.got.contains("main true"));
        assertTrue(kept.got.contains("io false"));
        assertTrue(dropped.got.isEmpty());

        // unregistered after the post, before the main thread's turn
        EventBus.register(late);
        EventBus.post(new AccountEvent(2));
        EventBus.unregister(late);
        AppTest.idle();
        // Only main entries are counted, because the IO delivery may already have run before
        // unregister; the main one must not, since it is checked when the looper runs it.
        assertEquals(0, late.got.stream().filter(s -> s.startsWith("main")).count());
    }
}
