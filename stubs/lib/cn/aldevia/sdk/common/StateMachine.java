// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * States linked by events; postEvent moves along a link on the given looper, calling onLeave of
 * the old state and onEnter of the new one. Events without a link from the current state are
 * dropped.
 */
public class StateMachine {
    private final Handler handler;
    private volatile State current;
    private volatile boolean running;

    public StateMachine(Looper looper) {
        handler = new Handler(looper);
    }

    public void start(State initial) {
        current = initial;
        running = true;
    }

    public void stop(int reason) {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public State getCurrentState() {
        return current;
    }

    public void postEvent(Enum<?> event) {
        postEvent(event, null);
    }

    public void postEvent(Enum<?> event, Object data) {
        handler.post(() -> {
            State from = current;
            State to = from == null ? null : from.links.get(event);
            if (!running || to == null) {
                XLog.d("StateMachine", "drop " + event + " in " + from);
                return;
            }
            from.onLeave(to, event, data);
            current = to;
            to.onEnter(from, event, data);
        });
    }

    public static abstract class State {
        private final String name;
        private final Map<Enum<?>, State> links = new HashMap<>();

        public State(String name) {
            this.name = name;
        }

        public void linkTo(State to, Enum<?> event) {
            links.put(event, to);
        }

        public boolean isEqualState(Class<?> cls) {
            return getClass() == cls;
        }

        public void onEnter(State lastState, Enum<?> event, Object data) {
        }

        public void onLeave(State toState, Enum<?> event, Object data) {
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
