package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Not part of any SDK: the one pattern the payment stand-ins in stubs/java share. A stand-in answers "not paid"
 * (cancelled) unless a test has called {@link #payNext(Class)} for it; that mark holds for one answer. Each stand-in
 * also keeps what it was handed last, so a test can see that the order's data reached it.
 */
public final class StandIn {

    private static final Set<Class<?>> paidNext = new HashSet<Class<?>>();
    private static final Map<Class<?>, Object> lastReceived = new HashMap<Class<?>, Object>();

    private StandIn() {
    }

    /** Test hook: the next payment through the given stand-in answers "paid". Only tests call this. */
    public static synchronized void payNext(Class<?> standIn) {
        paidNext.add(standIn);
    }

    /** Called by a stand-in when it answers: keeps what it was handed; true once after payNext, else false. */
    public static synchronized boolean answerPaid(Class<?> standIn, Object received) {
        lastReceived.put(standIn, received);
        return paidNext.remove(standIn);
    }

    /** What the given stand-in was handed last (null if nothing). */
    public static synchronized Object lastReceived(Class<?> standIn) {
        return lastReceived.get(standIn);
    }
}
