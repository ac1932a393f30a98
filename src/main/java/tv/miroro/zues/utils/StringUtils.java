package tv.miroro.zues.utils;

import java.math.BigDecimal;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return AppUtils.isEmpty(text);
    }

    /**
     * A number without trailing zero decimals: "6.00" gives "6", "6.50" gives "6.5". Text that is
     * not a number comes back unchanged, null as "".
     */
    public static String format(String number) {
        if (isEmpty(number)) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * A count, shortened from ten thousand on to tens of thousands with one decimal: "9999" stays,
     * "12345" gives "1.2w", "120000" gives "12w". Text that is not a number comes back unchanged.
     */
    public static String formatNumber(String count) {
        if (isEmpty(count)) {
            return "0";
        }
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        if (Math.abs(value) < 10000) {
            return String.valueOf(value);
        }
        return format(new BigDecimal(value).divide(new BigDecimal(10000), 1, BigDecimal.ROUND_DOWN).toPlainString()) + "w";
    }

    public static String formatCount(String count) {
        return formatNumber(count);
    }

    public static String formatLiveCount(String count) {
        return formatNumber(count);
    }

    public static String formatOnlineCount(String count) {
        return formatNumber(count);
    }
}
