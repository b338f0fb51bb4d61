/*
 * Mutable holder for one ticket string, set directly or through the constructor.
 */
package cn.aldevia.sdk.v5.manager;

public final class TicketInfo {

    public String ticket;

    public TicketInfo() {
    }

    public TicketInfo(String ticket) {
        this.ticket = ticket;
    }
}
