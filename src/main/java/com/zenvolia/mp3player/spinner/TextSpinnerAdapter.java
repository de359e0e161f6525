/*
 * Spinner adapter over a list of strings that shows each one as plain text, with the row's count
 * view always hidden. Both view methods use createView with different layouts and inflate a new
 * view on every call, ignoring convertView.
 */
package com.zenvolia.mp3player.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvolia.mp3player.R;

import java.util.ArrayList;

public class TextSpinnerAdapter extends ArrayAdapter<String> {

    private static int textRowLayout = R.layout.row_spinner_text;
    private static int textDropdownLayout = R.layout.row_spinner_text_dropdown;
    private LayoutInflater inflater;
    private Context context;

    public TextSpinnerAdapter(Context context, ArrayList<String> objects) {
        // Items come from the given list. The layout passed here is not what renders rows, since
        // getView is overridden.
        super(context, textRowLayout, objects);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createView(int resId, int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(resId, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text);
        TextView countView = (TextView) view.findViewById(R.id.count);
        // Both row layouts must contain a count view; it is hidden so that only the text shows.
        countView.setVisibility(View.GONE);
        textView.setText(getItem(position));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(textDropdownLayout, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(textRowLayout, position, convertView, parent);
    }
}
