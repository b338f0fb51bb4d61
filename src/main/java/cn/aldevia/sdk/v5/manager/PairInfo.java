/*
 * Mutable holder pairing two values of independent types through public fields.
 */
package cn.aldevia.sdk.v5.manager;

public final class PairInfo<F, S> {

    public F first;
    public S second;

    public PairInfo() {
    }

    public PairInfo(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
