/*
 * Shows one emoji category in pages and passes taps to a listener. newInstance stores the category
 * id and display options in the arguments Bundle and the listener in a field; onViewCreated then
 * calls showEmojis, which CustomEmojiFragment shares, to fetch the category's emojis from
 * EmojiManager and hand a copy of them to the page's EmojViewPager.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.hermes.model.EmojiOptions;

/**
 * One category of the panel: its emojis in pages; a tap goes to the listener.
 */
public class DefaultEmojiFragment extends Fragment {

    /**
     * Not kept in the arguments, so it is null after the system recreates the fragment.
     */
    private EmojiClickListener listener;

    public static Fragment newInstance(int categoryId, EmojiOptions options, EmojiClickListener listener) {
        DefaultEmojiFragment fragment = new DefaultEmojiFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putParcelable("displayOptions", options);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showEmojis(this, view, listener);
    }

    /**
     * Pages the category's emojis; nothing shows before they are parsed.
     */
    static void showEmojis(Fragment fragment, View view, EmojiClickListener listener) {
        Bundle args = fragment.getArguments();
        // A fragment made without newInstance has no arguments and shows nothing.
        if (args == null) {
            return;
        }
        List<EmojiItem> emojis = EmojiManager.getInstance().getEmojis(args.getInt("categoryId"));
        if (emojis == null) {
            return;
        }
        EmojiOptions options = args.getParcelable("displayOptions");
        EmojViewPager pager = (EmojViewPager) view.findViewById(R.id.emoji_pager);
        // A fresh ArrayList is handed over, so the pager gets its own list rather than the one
        // EmojiManager returned.
        pager.setEmojiList(fragment.getChildFragmentManager(), new ArrayList<>(emojis), listener, options);
    }
}
