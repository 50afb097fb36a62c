/*
 * The six directions a MoveEvent can carry.
 */
package com.renvirel.netowl.common.input;

public enum Direction {
    LEFT, RIGHT, FRONT, BACK, UP, DOWN;
}
