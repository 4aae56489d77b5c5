/*
 * Immutable holder: all three fields are final, set once by the constructor and only read back
 * through the getters, with flag holding a drawable resource id.
 */
package com.synovel.usdtocrc;

/**
 * One currency of the converter: its code, its name and its flag drawable.
 */
public class CurrencyItem {
    private final String code;
    private final String name;
    private final int flag;

    public CurrencyItem(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }
}
