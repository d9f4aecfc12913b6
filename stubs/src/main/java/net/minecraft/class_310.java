// Stand-in for the game's client (class_310): the game thread's task queue, the open screen, the player
// and the text renderer. The stand-in game may hand out a subclass that carries the mods' invoker mixins.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final class_327 field_1772 = new class_327();
    public volatile class_746 field_1724;
    public volatile class_437 currentScreen;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Queues a task for the game thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; called by the game loop on the game thread. */
    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        System.out.println(screen == null ? "[screen] closed" : "[screen] " + screen);
    }

    /** Opens the chat screen holding a draft: the older game's target of the chat-opening invoker. */
    protected void openChatScreen(String text) {
        method_1507(new class_408(text, false));
    }
}
