package tv.miroro.gaea.model;

import java.io.Serializable;

/**
 * amount coins for price (money); an amount of -1 stands for "other amount".
 */
public class RechargeItem implements Serializable {
    public int amount;
    public String price;
}
