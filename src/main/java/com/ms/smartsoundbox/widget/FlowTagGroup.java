/*
 * Specialises the generic tag layout for WordInfo items: the constructor installs a Text callback
 * that labels each tag with the item's wordName, so callers only pass the list through setData.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ms.smartsoundbox.entity.WordInfo;

/**
 * The hot-word tags of the search pages: a FlowTagLayout of WordInfo showing each word's name.
 */
public class FlowTagGroup extends FlowTagLayout<WordInfo> {

    public interface ItemClickListener {
        void search(WordInfo word);
    }

    public FlowTagGroup(Context context) {
        this(context, null);
    }

    public FlowTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(new Text<WordInfo>() {
            @Override
            public String setText(WordInfo word, int position) {
                return word.wordName;
            }
        });
    }

    /**
     * Wraps the group's own listener type in the layout's generic one, so a tag click reaches
     * listener.search with its WordInfo.
     */
    public void setOnItemClickListener(final ItemClickListener listener) {
        super.setOnItemClickListener(new FlowTagLayout.ItemClickListener<WordInfo>() {
            @Override
            public void search(WordInfo word) {
                listener.search(word);
            }
        });
    }
}
