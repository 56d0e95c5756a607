/*
 * Remembers which view stands for each section. A new view goes after every held section that
 * comes before it in the enum.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

/** The sections of the letter's footer, each a view of its own in the footer's container, in the order of S. */
public class FooterSectionsHolder<S extends Enum<S>> {

    private final ViewGroup container;
    private final Map<S, View> sections;

    public FooterSectionsHolder(ViewGroup container, Class<S> type) {
        this.container = container;
        this.sections = new EnumMap<>(type);
    }

    /** Shows the view as the section, in place of what the section showed. */
    public void put(View view, S section) {
        // Removing first keeps at most one view per section in the container.
        remove(section);
        sections.put(section, view);
        int index = 0;
        for (S before : sections.keySet()) {
            if (before.ordinal() < section.ordinal()) {
                index++;
            }
        }
        // With A and C held out of A, B and C, putting B counts only A, so B goes in at index 1,
        // between them. The index counts held sections only, so it assumes the container holds no
        // other views ahead of them.
        container.addView(view, index);
    }

    public void remove(S section) {
        View view = sections.remove(section);
        if (view != null) {
            container.removeView(view);
        }
    }

    public View get(S section) {
        return sections.get(section);
    }
}
