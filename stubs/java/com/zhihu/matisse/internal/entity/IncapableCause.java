/* Stand-in for Matisse (com.zhihu.matisse.internal.entity): why a filter refuses an item. */
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
