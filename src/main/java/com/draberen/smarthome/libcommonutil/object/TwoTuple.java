/*
 * Holds two values in final fields that are set once at construction. toString prints them as
 * "(first, second)", and a null shows as "null".
 */
package com.draberen.smarthome.libcommonutil.object;

public class TwoTuple<A, B> {
    public final A first;
    public final B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
