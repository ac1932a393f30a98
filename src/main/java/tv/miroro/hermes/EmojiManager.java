/*
 * Loads emoji definitions for four fixed categories and turns emoji codes in text into image
 * spans. The first getInstance call builds the singleton and starts an EmojiParseTask. That task
 * fills two shared containers in the background: a map from emoji code to item and a SparseArray
 * from category id to its item list. Until the task has stored data, lookups return null or
 * nothing, and toSpannable leaves text without spans. release clears the containers, cancels the
 * task and drops the singleton, so the next getInstance starts a fresh load.
 */
package tv.miroro.hermes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;
import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.CallbackHandler;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.DrawableImageSpan;
import tv.miroro.zues.widget.span.RichText;

public class EmojiManager {

    public interface EmojiLoadCallback {
        void onLoaded();
    }

    private static final int MSG_LOADED = 1;

    private static EmojiManager instance;

    /**
     * Keyed by the emoji code that toSpannable matches in text. The parse task writes it off the
     * main thread while callers read it, so it is a ConcurrentHashMap.
     */
    private Map<String, EmojiItem> emojisByKey;
    private SparseArray<List<EmojiItem>> emojisByCategory;

    private EmojiParseTask parseTask;

    private CallbackHandler handler;
    /**
     * Makes loadEmojis run only once per instance. The flag is never reset, so reloading requires
     * release followed by getInstance.
     */
    private boolean initialized;

    public static final Set<Integer> validCategoryIds = new HashSet<>();

    /**
     * Insertion order, ids 1 to 4, is the order in which the parse task reads the XML assets.
     * validCategoryIds mirrors these keys and is used to filter caller-supplied ids.
     */
    public static final LinkedHashMap<Integer, EmojiCategory> categories = new LinkedHashMap<>(4);

    static {
        EmojiCategory categoryGeneral = new EmojiCategory();
        categoryGeneral.id = 1;
        categoryGeneral.xmlFile = "hermes_emoticon_01.xml";
        categoryGeneral.normalIcon = R.drawable.hermes_emoticon_01_n;
        categoryGeneral.pressedIcon = R.drawable.hermes_emoticon_01_p;
        categories.put(categoryGeneral.id, categoryGeneral);
        validCategoryIds.add(categoryGeneral.id);

        EmojiCategory categoryClassic = new EmojiCategory();
        categoryClassic.id = 2;
        categoryClassic.xmlFile = "hermes_emoticon_02.xml";
        categoryClassic.normalIcon = R.drawable.hermes_emoticon_02_n;
        categoryClassic.pressedIcon = R.drawable.hermes_emoticon_02_p;
        categories.put(categoryClassic.id, categoryClassic);
        validCategoryIds.add(categoryClassic.id);

        EmojiCategory categoryHuman = new EmojiCategory();
        categoryHuman.id = 3;
        categoryHuman.xmlFile = "hermes_emoticon_03.xml";
        categoryHuman.normalIcon = R.drawable.hermes_emoticon_03_n;
        categoryHuman.pressedIcon = R.drawable.hermes_emoticon_03_p;
        categories.put(categoryHuman.id, categoryHuman);
        validCategoryIds.add(categoryHuman.id);

        EmojiCategory normalHuman = new EmojiCategory();
        normalHuman.id = 4;
        normalHuman.xmlFile = "hermes_emoticon_04.xml";
        normalHuman.normalIcon = R.drawable.hermes_emoticon_04_n;
        normalHuman.pressedIcon = R.drawable.hermes_emoticon_04_p;
        categories.put(normalHuman.id, normalHuman);
        validCategoryIds.add(normalHuman.id);
    }

    private EmojiManager() {
        emojisByKey = null;
        emojisByCategory = null;
        parseTask = null;
        // Messages are handled on the application's main looper. A MSG_LOADED message must carry
        // an EmojiLoadCallback in obj, which is then called there.
        handler = new CallbackHandler(AppUtils.getAppContext().getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOADED:
                        ((EmojiLoadCallback) msg.obj).onLoaded();
                        break;
                }
                return false;
            }
        });
        initialized = false;
    }

    public static EmojiManager getInstance() {
        // Double-checked locking: the inner check stops two threads that both saw null from each
        // creating an instance and starting two parse tasks.
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager();
                    instance.loadEmojis();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    public void loadEmojis() {
        if (initialized) {
            return;
        }
        initialized = true;

        if (null != emojisByCategory) {
            emojisByCategory.clear();
            emojisByCategory = null;
        }

        if (null != emojisByKey) {
            emojisByKey.clear();
            emojisByKey = null;
        }

        emojisByKey = new ConcurrentHashMap<>();
        emojisByCategory = new SparseArray<>();

        // The task receives these same container objects, so entries appear in this manager as the
        // background parse adds them. No completion callback is passed.
        parseTask = new EmojiParseTask(emojisByKey, emojisByCategory, null);
        parseTask.execute();
    }

    public List<Integer> getCategoryIds(EmojiOptions options) {
        List<Integer> categoryIds;
        // Type "-2" takes ids from the options' configs in their order, keeping only ids 1 to 4.
        // Any other type is resolved against the loaded categories.
        if ("-2".equals(options.type)) {
            categoryIds = new ArrayList<>();
            for (EmojiConfig config : options.configs) {
                if (validCategoryIds.contains(config.id)) {
                    categoryIds.add(config.id);
                }
            }
        } else {
            categoryIds = getInstance().findCategoryIds(options.type);
        }
        return categoryIds;
    }

    private List<Integer> findCategoryIds(String category) {
        List<Integer> categoryIds = new ArrayList<>();
        // Only categories that have items are scanned, so nothing is found before the parse task
        // has stored data. Type "-1" selects every such category. Otherwise a category is chosen
        // when its first item's category string equals the type, so the first item stands for the
        // whole list.
        if (null != this.emojisByCategory && this.emojisByCategory.size() > 0) {
            for (int i = 0; i < this.emojisByCategory.size(); i++) {
                List<EmojiItem> emojis = this.emojisByCategory.valueAt(i);
                if (emojis != null && emojis.size() != 0) {
                    if ("-1".equals(category)) {
                        categoryIds.add(this.emojisByCategory.keyAt(i));
                    } else if (category.equals(emojis.get(0).category)) {
                        categoryIds.add(this.emojisByCategory.keyAt(i));
                    }
                }
            }
        }
        // SparseArray keys are already ascending, and the sort keeps the result ordered by id; for
        // example, "-1" gives [1, 2, 3, 4] once all four categories are loaded.
        Collections.sort(categoryIds);
        return categoryIds;
    }

    public List<EmojiItem> getEmojis(int category) {
        List<EmojiItem> emojis = null;
        if (null != emojisByCategory) {
            emojis = emojisByCategory.get(category);
        }
        return emojis;
    }

    public static void insertEmoji(EditText input, EmojiItem emoji, int charCountLimit) {
        if (input == null || emoji == null) {
            return;
        }
        // An item named "backspace" acts as a delete key instead of inserting its name.
        if ("backspace".equals(emoji.name)) {
            deleteBackward(input);
        } else {
            appendEmoji(input, emoji, charCountLimit);
        }
    }

    @Deprecated
    public static void deleteBackward(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    private static boolean insertText(EditText input, EmojiItem emoji, int charCountLimit) {
        if (input == null || emoji == null) {
            return false;
        }

        // The limit counts the whole current text plus the emoji code; zero or a negative limit
        // disables it. Example: limit 20, 15 characters present and a 9-character code like
        // [1_smile] gives 24, so a toast is shown and nothing is inserted.
        int curInputCount = input.getText().toString().length();
        int curIconLength = emoji.name.length();

        if (charCountLimit > 0 && (curInputCount + curIconLength) > charCountLimit) {
            ToastUtils.show(AppUtils.getAppContext(), AppUtils.getAppContext().getString(R.string.hermes_input_max_lenth, charCountLimit));
            return false;
        }

        int selectionStart = input.getSelectionStart();
        int selectionEnd = input.getSelectionEnd();

        // A negative selection start means the field has no selection, so the code is appended at
        // the end.
        if (selectionStart < 0) {
            input.append(emoji.name);
        } else {
            Editable editable = input.getText();
            // min and max cover a selection made backwards. The selected text is replaced by the
            // code, or the code is inserted at the cursor when start equals end.
            editable.replace(Math.min(selectionStart, selectionEnd),
                    Math.max(selectionStart, selectionEnd),
                    emoji.name, 0, curIconLength);
        }
        return true;
    }

    private static void appendEmoji(EditText input, EmojiItem emoji, int charCountLimit) {
        if (insertText(input, emoji, charCountLimit)) {
            // After inserting, the whole trimmed text is converted again, so every emoji code in
            // it, not only the new one, becomes an image span sized to the field's text size.
            // setTextKeepState keeps the selection position.
            String text = input.getText().toString().trim();
            RichText richText = EmojiManager.getInstance().toSpannable(input.getContext(), text, (int) (input.getTextSize()), null);
            input.setTextKeepState(richText);
        }
    }

    public RichText toSpannable(Context context, String text, int singleEmojiSize, Drawable.Callback callback) {
        // Empty text gives an empty RichText. With no emojis loaded yet, or no context, the text
        // comes back without spans.
        if (AppUtils.isEmpty(text)) {
            return new RichText();
        }
        RichText spannable = new RichText(text);
        Drawable drawable;
        if (emojisByKey == null || emojisByKey.size() == 0 || context == null) {
            return spannable;
        }
        // Matches a bracket, one digit, an underscore, word characters and a closing bracket. Only
        // matches that are exact keys in the map get a span.
        Matcher matcher = Pattern.compile("\\[\\d_\\w+]").matcher(text);
        while (matcher.find()) {
            if (emojisByKey.containsKey(matcher.group())) {
                // When a Drawable.Callback is given, the animated GIF from gifResId is used and
                // receives the callback so it can redraw. Without one, the static iconResId
                // drawable is used.
                if (null != callback) {
                    drawable = GifDrawable.createFromResource(context.getResources(), emojisByKey.get(matcher.group()).gifResId);
                } else {
                    drawable = ContextCompat.getDrawable(context, emojisByKey.get(matcher.group()).iconResId);
                }
                if (drawable != null) {
                    if (null != callback) {
                        drawable.setCallback(callback);
                    }
                    int originW = drawable.getIntrinsicWidth();
                    int originH = drawable.getIntrinsicHeight();
                    // Height is the emoji size plus 6dp, and width keeps the aspect ratio using
                    // integer division. Example: size 42 with 6dp as 18px gives height 60, and a
                    // 96x72 drawable gets width 96*60/72 = 80.
                    int gap = (int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, AppUtils.getAppContext());
                    int targetH = singleEmojiSize + gap;
                    int targetW = originW * targetH / originH;
                    drawable.setBounds(0, 0, targetW, targetH);
                    DrawableImageSpan imageSpan = new DrawableImageSpan(drawable);
                    spannable.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * Empties the shared containers, clears and drops the handler, and cancels the parse task with
     * interruption.
     */
    private void clear() {
        if (null != emojisByKey) {
            emojisByKey.clear();
            emojisByKey = null;
        }
        if (null != emojisByCategory) {
            emojisByCategory.clear();
            emojisByCategory = null;
        }
        if (null != handler) {
            handler.clear(null);
            handler = null;
        }
        if (null != parseTask) {
            parseTask.cancel(true);
            parseTask = null;
        }
    }
}
