// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
  private record Handler(Listener listener, Method method, EventHandler info) {}

  private final List<Handler> handlers = new ArrayList<>();

  /**
   * The plugin argument is ignored, whereas Bukkit refuses to register listeners for a plugin that
   * is not enabled.
   */
  public void registerEvents(Listener listener, JavaPlugin plugin) {
    for (Method m : listener.getClass().getMethods()) {
      EventHandler info = m.getAnnotation(EventHandler.class);
      if (info != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, info));
    }
    handlers.sort(Comparator.comparing(h -> h.info().priority()));
  }

  public void unregisterAll() { handlers.clear(); }

  /** The event goes to the handlers of exactly its class, lowest priority first. */
  public void callEvent(Event event) {
    for (Handler h : handlers) {
      if (h.method().getParameterTypes()[0] != event.getClass()) continue;
      if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
      try {
        h.method().invoke(h.listener(), event);
      } catch (InvocationTargetException e) {
        // A failing handler stops dispatch and the error reaches the caller; Bukkit logs it and
        // calls the remaining handlers.
        throw new RuntimeException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
