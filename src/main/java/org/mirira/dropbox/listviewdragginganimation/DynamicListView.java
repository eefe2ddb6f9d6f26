package org.mirira.dropbox.listviewdragginganimation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only the three-argument constructor is declared, and it passes all arguments to View.
 */
public class DynamicListView extends View {

    /**
     * {@inheritDoc}
     */
    public DynamicListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
