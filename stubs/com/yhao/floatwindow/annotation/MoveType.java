package com.yhao.floatwindow.annotation;

/**
 * Stand-in for the FloatWindow library's MoveType (library not served), under the name the code
 * uses: ACTIVE = the window can be dragged.
 */
public @interface MoveType {
    int ACTIVE = 2;
}
