// Stand-in for Fabric API's event, host code not served by Maven Central: listeners in phases,
// the phases in the order that addPhaseOrdering gives them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

public final class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final List<class_2960> phases = new ArrayList<>(List.of(DEFAULT_PHASE));
    private final Map<class_2960, List<T>> listeners = new HashMap<>();
    /** Makes the invoker that calls the given listeners in turn. */
    private final Function<List<T>, T> invokerFactory;
    /** Rebuilt whenever a listener or an ordering is added, not on every call. */
    private volatile T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    public void register(T listener) { register(DEFAULT_PHASE, listener); }

    public synchronized void register(class_2960 phase, T listener) {
        if (!phases.contains(phase)) phases.add(phase);
        listeners.computeIfAbsent(phase, k -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Moves the first phase just ahead of the second, where it is not ahead already. */
    public synchronized void addPhaseOrdering(class_2960 first, class_2960 second) {
        if (!phases.contains(second)) phases.add(second);
        if (phases.contains(first) && phases.indexOf(first) < phases.indexOf(second)) return;
        phases.remove(first);
        phases.add(phases.indexOf(second), first);
        rebuild();
    }

    public T invoker() { return invoker; }

    private synchronized void rebuild() {
        List<T> all = new ArrayList<>();
        for (class_2960 phase : phases) all.addAll(listeners.getOrDefault(phase, List.of()));
        invoker = invokerFactory.apply(all);
    }
}
