/*
 * Spinner adapter over a string array whose rows show the string and an icon picked by position.
 * getView and getDropDownView both go through createView and differ only in the layout inflated.
 * Every call inflates a new view and ignores convertView. Position 0 shows text only, and
 * positions 1 to 6 each get a fixed drawable, so the array's order must match those icons.
 */
package com.zenvolia.mp3player.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolia.mp3player.R;

public class ImageSpinnerAdapter extends ArrayAdapter<String> {

    private static int imageRowLayout = R.layout.row_spinner_image;
    private static int imageDropdownLayout = R.layout.row_spinner_image_dropdown;

    private LayoutInflater inflater;
    private Context context;    

    public ImageSpinnerAdapter(Context context, String[] objects) {
        // The layout given to ArrayAdapter is not what renders rows, since both view methods are
        // overridden.
        super(context, imageRowLayout, objects);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createView(int resId, int position, View convertView, ViewGroup parent) {
        // A new view for every call, so no state carries over from a previous position.
        View view = inflater.inflate(resId, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        textView.setText(getItem(position));
        imageView.setVisibility(View.VISIBLE);

        switch (position) {
            case 0:
                // Position 0 is the only case that hides the icon.
                imageView.setVisibility(View.GONE);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_artist);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_album);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_genre);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_rington);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_alarm);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_voice);
                break;
            // Positions past 6 keep whatever image the inflated layout defines.
            default:
                break;
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(imageDropdownLayout, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(imageRowLayout, position, convertView, parent);
    }
}
