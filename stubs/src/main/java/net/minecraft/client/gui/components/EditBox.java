// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.components;

/** The chat box's text; the cursor is only ever at the end here. */
public class EditBox {
    private String value = "";

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    /**
     * Appends with no length limit, unlike the game's.
     */
    public void insertText(String text) { value += text; }

    public void moveCursorToEnd(boolean selecting) {}
}
