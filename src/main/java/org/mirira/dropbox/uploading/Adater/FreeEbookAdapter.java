/*
 * Shows each EbookModel as a row with cover image, title and description, and hands a tapped row
 * back to FreeEbookActivity. The adapter keeps the caller's list reference rather than a copy, so
 * changes to that list appear once the ListView redraws. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package org.mirira.dropbox.uploading.Adater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.activities.FreeEbookActivity;
import org.mirira.dropbox.uploading.model.EbookModel;

public class FreeEbookAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<EbookModel> ebooks;

    public FreeEbookAdapter(Activity activity, ArrayList<EbookModel> items) {
        this.activity = activity;
        this.ebooks = items;
    }

    public List<EbookModel> getList() {
        return this.ebooks;
    }

    @Override
    public int getCount() {
        return ebooks.size();
    }

    @Override
    public EbookModel getItem(int pos) {
        return ebooks.get(pos);
    }

    /**
     * The row position doubles as its id, and hasStableIds reports true on that basis.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;

        // Inflating without a parent means layout params on the layout's root are not applied from
        // the ListView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_free_ebook, null);
            holder = new ViewHolder();
            holder.imgCoverBook = convertView.findViewById(R.id.imgCoverBook);
            holder.txtBookTitle = convertView.findViewById(R.id.txtBookTitle);
            holder.txtBookDescription = convertView.findViewById(R.id.txtBookDescription);
            holder.mainLayout = convertView.findViewById(R.id.mainLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EbookModel m = ebooks.get(position);

        holder.imgCoverBook.setImageDrawable(m.getCover_image());
        holder.txtBookTitle.setText(m.getTitle());
        holder.txtBookDescription.setText(m.getDescription());
        // The listener is set again on every bind because a recycled row still holds the previous
        // one; the new listener captures this call's position. The tap is forwarded only when the
        // hosting activity is a FreeEbookActivity, otherwise it does nothing.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof FreeEbookActivity) {
                    ((FreeEbookActivity) activity).onClickOfEbook(ebooks.get(position));
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView imgCoverBook;
        TextView txtBookTitle, txtBookDescription;
        LinearLayout mainLayout;
    }
}
