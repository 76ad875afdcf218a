/*
 * Callback contract with one method for success and one for error.
 */
package com.dorvaza;

public interface AsynResponse {
    void success();
    void error();
}
