/*
 * Builds a good from one entry of the goods list, where every value is a string.
 */
package com.zenbedor.mod.user;

import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

/**
 * A VIP or remove-ad good from the server's goods list.
 */
public class VipGood {
    public int gid;
    public String gname;
    /** In cents. */
    public int price;
    /** Coins added when the good is bought. */
    public int score;

    public static VipGood parseGood(Map<String, String> map) {
        VipGood good = new VipGood();
        String gid = map.get("gid");
        // A missing key leaves the field at its default, and a value that is not a number becomes
        // 0.
        if (gid != null) {
            good.gid = StringUtils.String2Int(gid, 0);
        }
        String gname = map.get("gname");
        if (gname != null) {
            good.gname = gname;
        }
        String price = map.get("price");
        if (price != null) {
            good.price = StringUtils.String2Int(price, 0);
        }
        String score = map.get("score");
        if (score != null) {
            good.score = StringUtils.String2Int(score, 0);
        }
        return good;
    }
}
