/*
 * SAX handler that builds EmojiItem objects, with optional variant lists, from one emoji XML file.
 * startElement and endElement switch one boolean flag per known tag through setTagState.
 * characters appends text to the field that matches the current flags. endElement turns collected
 * names into drawable ids and adds finished items. startDocument creates the item list and code
 * map, so both are null until parsing starts.
 */
package tv.miroro.hermes;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.zues.utils.AppUtils;

class EmojiXmlHandler extends DefaultHandler {

    private List<EmojiItem> emojis;
    private Map<String, EmojiItem> emojisByKey;//注意：如果有不同类型表情key相同的，暂不能这么用
    private EmojiItem currentEmoji;
    private EmojiItem.Variant currentResult;

    /**
     * Text buffers for names that are resolved to drawable ids when their element closes. Each
     * buffer is reset to empty right after, so the next item starts clean.
     */
    private String gifName = "";
    private String gifName2 = "";
    private String staticName = "";
    private String resultName = "";
    private String resultName2 = "";
    private boolean inGifName = false;
    private boolean inGifName2 = false;
    private boolean inStaticName = false;
    private boolean inValue = false;
    private boolean inTitle = false;
    private boolean inType = false;
    private boolean inResultList = false;
    private boolean inResult = false;
    private boolean inResultId = false;
    private boolean inResultName = false;
    private boolean inResultTitle = false;
    private boolean inResultName2 = false;
    private boolean inEmojis = false;
    private boolean inEmoji = false;

    private Context context;

    EmojiXmlHandler(Context context) {
        super();
        emojis = null;
        emojisByKey = null;
        currentEmoji = null;
        currentResult = null;
        this.context = context;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        emojis = new ArrayList<>();
        emojisByKey = new HashMap<>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Flags are set before the element is acted on. Tag names are matched on localName and are
        // case-sensitive.
        setTagState(localName, true);
        if (localName.equals("emoji")) {
            currentEmoji = new EmojiItem();
        } else if (localName.equals("resultlist")) {
            // The variant list is created only once per item, so several resultlist elements on
            // one item add to the same list.
            if (null != currentEmoji && currentEmoji.variants == null) {
                currentEmoji.variants = new ArrayList<>();
            }
        } else if (localName.equals("result")) {
            currentResult = new EmojiItem.Variant();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is kept only inside emojis and emoji. SAX may deliver one text node in several
        // calls, so every target is appended to rather than set.
        if (inEmojis) {
            String value = new String(ch, start, length);
            if (inEmoji) {//在表情中
                // The else-if order decides which field receives text if flags overlap. Variant
                // text is recorded only inside both resultlist and result, and resulttitle text is
                // not stored.
                if (inGifName) {
                    gifName += value;
                } else if (inGifName2) {
                    gifName2 += value;
                } else if (inStaticName) {
                    staticName += value;
                } else if (inValue) {
                    currentEmoji.name += value;
                } else if (inTitle) {
                    currentEmoji.description += value;
                } else if (inType) {
                    currentEmoji.category += value;
                } else if (inResultList) {
                    if (inResult) {
                        if (inResultId) {
                            currentResult.label += value;
                        } else if (inResultName) {
                            resultName += value;
                        } else if (inResultName2) {
                            resultName2 += value;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        setTagState(localName, false);
        // Element-to-field mapping: value to name, title to description, type to category, gifname
        // to gifResId, gifname2 to type and staticname to iconResId. Inside a result, resultid
        // maps to label, resultname to width and resultname2 to height.
        if (localName.equals("gifname")) {
            currentEmoji.gifResId = resolveDrawableId(context, gifName);
            gifName = "";
        } else if (localName.equals("gifname2")) {
            currentEmoji.type = resolveDrawableId(context, gifName2);
            gifName2 = "";
        } else if (localName.equals("staticname")) {
            currentEmoji.iconResId = resolveDrawableId(context, staticName);
            staticName = "";
        } else if (localName.equals("emoji")) {
            // An item with no category text gets "0", which findCategoryIds later compares against
            // the requested type.
            if (AppUtils.isEmpty(currentEmoji.category)) {
                currentEmoji.category = "0";
            }
            emojis.add(currentEmoji);
            // Items with the same code all stay in the list, but the map keeps only the last one.
            emojisByKey.put(currentEmoji.name, currentEmoji);
        } else if (localName.equals("resultname")) {
            currentResult.width = resolveDrawableId(context, resultName);
            resultName = "";
        } else if (localName.equals("resultname2")) {
            currentResult.height = resolveDrawableId(context, resultName2);
            resultName2 = "";
        } else if (localName.equals("result")) {
            // A result is expected inside a resultlist, which creates the variants list it is
            // added to.
            currentEmoji.variants.add(currentResult);
        }
    }

    private void setTagState(String tag, boolean inState) {
        if (tag.equals("gifname")) {
            inGifName = inState;
        } else if (tag.equals("staticname")) {
            inStaticName = inState;
        } else if (tag.equals("value")) {
            inValue = inState;
        } else if (tag.equals("title")) {
            inTitle = inState;
        } else if (tag.equals("type")) {
            inType = inState;
        } else if (tag.equals("resultlist")) {
            inResultList = inState;
        } else if (tag.equals("result")) {
            inResult = inState;
        } else if (tag.equals("resultid")) {
            inResultId = inState;
        } else if (tag.equals("resultname")) {
            inResultName = inState;
        } else if (tag.equals("resulttitle")) {
            inResultTitle = inState;
        } else if (tag.equals("emojis")) {
            inEmojis = inState;
        } else if (tag.equals("emoji")) {
            inEmoji = inState;
        } else if (tag.equals("resultname2")) {
            inResultName2 = inState;
        } else if (tag.equals("gifname2")) {
            inGifName2 = inState;
        }
    }

    List<EmojiItem> getEmojis() {
        return emojis;
    }

    Map<String, EmojiItem> getEmojiMap() {
        return emojisByKey;
    }

    private static int resolveDrawableId(Context context, String name) {
        // Looks up a drawable resource in the app's package by name; getIdentifier returns 0 when
        // no such resource exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
