/*
 * Parses the emoji XML asset of each configured category on a background thread and stores the
 * results in containers supplied by the caller. Each category's list goes into the SparseArray
 * under its id, and its code-to-item entries are merged into the shared map. The integer result, 0
 * or -1, is passed on the main thread to an optional ParseCallback.
 */
package tv.miroro.hermes;

import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Logger;

class EmojiParseTask extends AsyncTask<String, Integer, Integer> {

    interface ParseCallback {
        void onParsed(int result);
    }

    private Map<String, EmojiItem> emojiMap = null;
    private SparseArray<List<EmojiItem>> categoryEmojis = null;
    private ParseCallback callback = null;

    EmojiParseTask(Map<String, EmojiItem> map, SparseArray<List<EmojiItem>> emojis, ParseCallback cb) {
        categoryEmojis = emojis;
        emojiMap = map;
        callback = cb;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Logger.d("ParserTask", "doInBackground()<----");
        int ret = 0;
        // Categories are read in EmojiManager.categories order. A later category's entry replaces
        // an earlier one with the same code in the shared map.
        for (Map.Entry<Integer, EmojiCategory> entry : EmojiManager.categories.entrySet()) {
            Integer category = entry.getKey();
            EmojiCategory config = entry.getValue();
            EmojiXmlHandler handler = null;
            try {
                InputStream in = AppUtils.getAppContext().getAssets().open(config.xmlFile);
                handler = parseStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An asset that cannot be opened is skipped, so that category gets no entry.
            if (handler == null) {
                continue;
            }
            // A null container ends the loop with -1; categories already stored stay in place.
            if (null == this.categoryEmojis) {
                ret = -1;
                break;
            }
            this.categoryEmojis.put(category, handler.getEmojis());
            if (null == emojiMap) {
                ret = -1;
                break;
            }
            emojiMap.putAll(handler.getEmojiMap());
        }
        Logger.d("ParserTask", "doInBackground()---->ret=" + ret);
        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    /**
     * Called from onPostExecute, so the callback runs on the main thread.
     */
    protected void notifyResult(Integer result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onParsed(result);
        }
    }

    private EmojiXmlHandler parseStream(InputStream in) {
        EmojiXmlHandler handler = null;
        // A handler is returned even when parsing throws, so a category keeps whatever items were
        // read before the error. Only a null stream gives null.
        if (in != null) {
            handler = new EmojiXmlHandler(AppUtils.getAppContext());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which EmojiXmlHandler matches
            // on.
            factory.setNamespaceAware(true);
            try {
                SAXParser parser = factory.newSAXParser();
                parser.parse(in, handler);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return handler;
    }
}
