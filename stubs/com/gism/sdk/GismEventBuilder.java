// Stand-in for the ad tracker's GismEventBuilder: builds an event as its name and its values.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private GismEventBuilder(String name) {
        this.name = name;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        values.put("success", success);
        return this;
    }

    public GismEventBuilder registerType(String type) {
        values.put("type", type);
        return this;
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        values.put("success", success);
        return this;
    }

    public GismEventBuilder payAmount(float amount) {
        values.put("amount", amount);
        return this;
    }

    /**
     * An event here is only its name and values as text, such as "pay {success=true, amount=6.0}",
     * which GismSDK.onEvent logs; the tracker's builder makes an event object for its SDK.
     */
    public String build() {
        return name + " " + values;
    }
}
