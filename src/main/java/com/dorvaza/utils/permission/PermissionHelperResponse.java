package com.dorvaza.utils.permission;

/**
 * Told when a requested permission is granted.
 */
public interface PermissionHelperResponse {

    /**
     * Only a grant is reported; a denied or interrupted request produces no call.
     */
    void success();
}
