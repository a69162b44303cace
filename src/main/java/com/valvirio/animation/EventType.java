package com.valvirio.animation;

/**
 * Names are sent as event labels via name(), so renaming a constant changes what is reported.
 */
public enum EventType {
    /** Signup; also reported as a conversion */
    Signup,
    /** Game launch */
    Launch,
    /** Sale */
    Sale,
}
