/*
 * Shows one category's emoji pages through DefaultEmojiFragment.showEmojis, but replaces the
 * insert action: any tap on an emoji hands this fragment's config to the page listener. The
 * category id travels in the arguments Bundle, while config and listener are plain fields set by
 * newInstance.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiPageListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiItem;

/**
 * A room category the user does not have as a default page: its emojis show, and a tap hands the
 * category's config to the page listener instead of inserting.
 */
public class CustomEmojiFragment extends Fragment {

    /**
     * Set only in newInstance and not saved in the arguments, so a fragment the system recreates
     * has both null and its taps do nothing.
     */
    private EmojiConfig config;
    private EmojiPageListener pageListener;

    public static Fragment newInstance(int categoryId, EmojiConfig config, EmojiPageListener pageListener) {
        CustomEmojiFragment fragment = new CustomEmojiFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        // No displayOptions key is put, so showEmojis passes null options to the pager.
        fragment.setArguments(args);
        fragment.config = config;
        fragment.pageListener = pageListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DefaultEmojiFragment.showEmojis(this, view, new EmojiClickListener() {
            @Override
            public void onClick(EmojiItem emoji) {
                if (config != null && pageListener != null) {
                    pageListener.onConfigClick(config);
                }
            }
        });
    }
}
