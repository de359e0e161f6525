/*
 * Fills list rows with tracks. Each row shows its one-based position, the track title in the
 * theme's accent color, the artist, and a cover that Picasso loads from a URL CoverUtils builds
 * from artist and album id. Rows are recycled through a ViewHolder kept in the row's tag. The row
 * whose track id MyApp reports as current gets a shadow background, and every other row gets
 * white.
 */
package com.zenvolia.mp3player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.util.CoverUtils;
import com.squareup.picasso.Picasso;

public class TrackAdapter extends ArrayAdapter<Track> {

    /**
     * Holds the row's child views so a recycled row is rebound without repeating the findViewById
     * lookups.
     */
    private static class ViewHolder {

        private TextView title;
        private TextView desc;
        private TextView number;
        private ImageView image;
    }

    private Context context;
    protected LayoutInflater inflater;
    protected MyApp myApp;
    private int rowLayout = R.layout.row_list_track;

    /**
     * Passes 0 as the layout resource because getView inflates rowLayout itself; the adapter
     * starts with no items.
     */
    public TrackAdapter(Context context) {
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        myApp  = MyApp.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row has its children looked up. A recycled row reads back the
        // holder stored in its tag, so every row this adapter returns carries one.
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView)convertView.findViewById(R.id.desc);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        Track track = getItem(position);
        // Position is zero-based, so the first row reads "1.".
        holder.number.setText((position + 1) + ".");
        holder.title.setText(track.getTitle());
        holder.title.setTextColor(AppTheme.accentColor);
        holder.desc.setText(track.getArtist());

        // The URL depends only on artist and album id, so tracks of the same album share one cover
        // request.
        String url = CoverUtils.getCoverUrl(track.getArtist(), track.getAlbumId());
        Picasso.with(this.context).load(url).into(holder.image);
        
        // highlight the row of the track that is currently playing
        if(myApp.isCurrentTrack(track.getId())) {
            convertView.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            // Both branches set the background, so a recycled row that was highlighted for the
            // playing track is reset when it shows another one.
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }
}
