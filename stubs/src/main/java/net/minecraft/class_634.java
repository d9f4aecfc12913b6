// Stand-in for the game's play network handler (class_634): a chat message sent prints as the chat line.
package net.minecraft;

public class class_634 {
    public void method_45729(String message) {
        System.out.println("[chat] " + message);
    }
}
