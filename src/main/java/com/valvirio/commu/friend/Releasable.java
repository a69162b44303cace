/*
 * Contract for objects that free their resources when release is called.
 */
package com.valvirio.commu.friend;

public interface Releasable {
    void release();
}
