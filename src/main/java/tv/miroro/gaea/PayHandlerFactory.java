package tv.miroro.gaea;

import tv.miroro.gaea.constants.AliPayStrategy;
import tv.miroro.gaea.constants.QPayStrategy;
import tv.miroro.gaea.constants.ShenzhouPayStrategy;
import tv.miroro.gaea.constants.WeChatPayStrategy;

public class PayHandlerFactory {

    /**
     * A new handler for the pay type: 1 Alipay, 3 WeChat, 4 phone card, 11 QQ; null for others.
     */
    public static PayHandler create(int channel) {
        switch (channel) {
            case 1:
                return new AliPayStrategy();
            case 3:
                return new WeChatPayStrategy();
            case 4:
                return new ShenzhouPayStrategy();
            case 11:
                return new QPayStrategy();
            default:
                return null;
        }
    }
}
