package com.yhao.floatwindow.annotation;

/**
 * Stand-in for the FloatWindow library's Screen (library not served), under the name the code
 * uses: which screen side a size is measured against.
 */
public @interface Screen {
    int WIDTH = 0;
    int HEIGHT = 1;
}
