// Stand-in for Minecraft's MutableComponent: its text is literal or looked up in the language file, with its arguments filled.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(Arrays.asList(formats));
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] filled = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        // String.format here; Minecraft's translation parser accepts only %s forms.
        return String.format(Language.getInstance().getOrDefault(key), filled);
    }

    @Override
    public String toString() {
        return getString();
    }
}
