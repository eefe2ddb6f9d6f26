package org.mirira.dropbox.uploading.util.originallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The three-argument constructor passes all arguments to ListView; the two-argument one is the
 * constructor layout inflation calls.
 */
public class DynamicListView extends ListView {

    public DynamicListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public DynamicListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
