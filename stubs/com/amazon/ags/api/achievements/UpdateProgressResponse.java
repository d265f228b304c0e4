// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.ErrorCode;

public class UpdateProgressResponse {
    private final ErrorCode error;
    private final Object[] userData;

    public UpdateProgressResponse(ErrorCode error, Object[] userData) {
        this.error = error;
        this.userData = userData;
    }

    public boolean isError() {
        return error != ErrorCode.NONE;
    }

    public ErrorCode getError() {
        return error;
    }

    public Object[] getUserData() {
        return userData;
    }
}
