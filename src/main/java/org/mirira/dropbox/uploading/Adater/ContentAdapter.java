/*
 * Binds a list of ContentModel rows to a ListView, each row showing a thumbnail, a text in the
 * Oswald typeface and a remove button. The constructor records each item's starting position in
 * mIdMap, and getItemId answers from that map, so a row id follows the item rather than its
 * current index. getView recycles rows through a ViewHolder tag. The remove button opens a
 * confirmation dialog that deletes the row's position from the application's content list and then
 * refreshes the adapter.
 */
package org.mirira.dropbox.uploading.Adater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.model.ContentModel;

public class ContentAdapter extends BaseAdapter {

    /**
     * Maps each item to its index at construction. Lookups rely on ContentModel's equals and
     * hashCode, so two equal items share one entry and the later index wins.
     */
    HashMap<ContentModel, Integer> mIdMap = new HashMap<>();
    private List<ContentModel> contentItems;
    private Activity activity;
    private LayoutInflater inflater;
    ImageView remove_btn;
    int image_size;
    File tempimagefile;
    final int INVALID_ID = -1;


    public ContentAdapter(Activity activity, List<ContentModel> contentItems) {
        this.activity = activity;
        this.contentItems = contentItems;
        for (int i = 0; i < contentItems.size(); i++) {
            mIdMap.put(contentItems.get(i), i);
        }
    }


    public List<ContentModel> getList() {
        return this.contentItems;
    }


    @Override
    public int getCount() {
        return contentItems.size();
    }

    @Override
    public ContentModel getItem(int pos) {
        return contentItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Positions outside the map's size give INVALID_ID. If the item at a valid position is not
        // a key, get returns null and unboxing it throws; the catch turns that, like any other
        // exception here, into INVALID_ID as well.
        try {
            if (pos < 0 || pos >= mIdMap.size()) {
                return INVALID_ID;
            }
            ContentModel item = getItem(pos);
            return mIdMap.get(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered. Otherwise the holder
        // stored in the view's tag supplies the child views without repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.content = convertView.findViewById(R.id.txt_content);
            holder.thumbnail = convertView.findViewById(R.id.icon);
            holder.remove_btn = convertView.findViewById(R.id.remove_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContentModel m = contentItems.get(position);
        if (ContentAdapter.isTablet(activity)) {
            image_size = 170;
        } else {
            image_size = 270;
        }
        Bitmap myBitmap = null;
        // thumbnail image

        if (m.getImage_url() != null) {
            // A bitmap already held by the model is used first; the file at the image path is
            // decoded only when that bitmap is absent.
            myBitmap = m.getBitmp();
            if (myBitmap == null) {
                myBitmap = BitmapFactory.decodeFile(m.getImage_url());
            }

            holder.thumbnail.setImageBitmap(myBitmap);

        } else {

            holder.thumbnail.setImageResource(R.drawable.listimageicon);

        }

        Typeface tf = Typeface.createFromAsset(activity.getAssets(),
                "Oswald-Regular.ttf");
        holder.content.setTypeface(tf);


        holder.content.setText(m.getContent());
        // The position is stored on the button because the row view is reused for other positions.
        // The click reads the tag at click time, so it targets the row's latest binding.
        holder.remove_btn.setTag(position);
        holder.remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) v.getTag();
                ContextThemeWrapper ctw = null;
                // Holo dialog theme on Honeycomb and later, the older light theme below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                } else {
                    ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure you want to delete slide?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal goes to the list held by TestApp. notifyDataSetChanged then
                        // makes the ListView query getCount and getView again.
                        Log.v("TAG", pos + "");
                        ((TestApp) activity.getApplication()).getContentList().remove(pos);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert1 = builder.create();
                alert1.show();

            }
        });


        return convertView;
    }

    private class ViewHolder {
        TextView content;
        ImageView thumbnail, remove_btn;
    }

    /**
     * True for large and extra-large screens: the size bits of screenLayout are compared against
     * SCREENLAYOUT_SIZE_LARGE, so normal and small screens give false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
