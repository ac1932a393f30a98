/*
 * Pulls the status code out of Alipay's raw answer with a regex; resultStatus stays null when the
 * answer lacks it.
 */
package tv.miroro.gaea.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}".
 */
public class AlipayResult {
    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    /**
     * Null when the answer has none.
     */
    public String resultStatus;

    public AlipayResult(String rawResult) {
        // A null answer is matched as empty, so it leaves resultStatus null instead of throwing.
        Matcher matcher = STATUS.matcher(rawResult == null ? "" : rawResult);
        if (matcher.find()) {
            resultStatus = matcher.group(1);
        }
    }
}
