/*
 * Typed reads of notification args: succeed is false unless "success" holds Boolean.TRUE, and
 * getUid gives null when "uid" is absent and throws ClassCastException on a non-String.
 */
package com.bratezo.wol.client.android.notification;

import java.util.Map;

public class ParamsReader {

    private final Map<String, Object> args;

    public ParamsReader(Map<String, Object> args) {
        this.args = args;
    }

    public boolean succeed() {
        return Boolean.TRUE.equals(args.get("success"));
    }

    public String getUid() {
        return (String) args.get("uid");
    }
}
