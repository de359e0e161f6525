/*
 * Shows an options menu for one music track. On creation it reads the track's row from the
 * MediaStore audio table by mediaId, fills the labels, builds a Track and an HTML info buffer, and
 * hides the genre row and one of the two favorite options as needed. Every option goes through the
 * single onClick dispatcher, which renames, deletes, opens artist, album or genre pages, shares,
 * adds or removes a favorite, or shows file info; most branches then finish the activity. The
 * Track built in loadMediaInfo is shared state read by the art tap, the rename dialog and the
 * favorite and navigation actions, and those listeners are attached only after it is built.
 */
package com.zenvolia.mp3player.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.image.PictureActivity;
import com.zenvolia.mp3player.layout.MoveToPlaylistActivity;
import com.zenvolia.mp3player.model.MediaCategories;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.model.Track;

/**
 * Menu screen for a track of type MUSIC. It uses mediaId, isFavorite, track, buffer, app,
 * albumArtLoader and playlistName, which it reads but does not declare here. It handles clicks
 * itself so that one switch covers every option.
 */
public class MenuMusicActivity extends BaseTrackActivity implements View.OnClickListener{

    private TextView closeButton;
    private View genreSep;

    private TextView genreView;
    private TextView artistView;
    private TextView albumView;
    private TextView deleteView;
    private TextView renameView;

    private TextView shareButton;

    /**
     * The add-favorite label and its separator are hidden together, as are the remove-favorite
     * pair, so exactly one of the two pairs stays visible.
     */
    private TextView addToFavoriteView;
    private View addToFavoriteSep;

    private TextView removeFavoriteButton;
    private View removeFavoriteSep;

    /**
     * Values copied from the MediaStore row in loadMediaInfo. They stay null or zero when no row
     * matches mediaId.
     */
    private String title;
    private String album;
    private String artist;
    private String artistId, year, genre;
    private long albumId, size, duration, dateAdded;
    private String filePath;
    private String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mediaType = MediaType.MUSIC;


        this.setContentView(R.layout.activity_menu_music);
        super.onCreate(savedInstanceState);

        closeButton = findViewById(R.id.close);

        genreView = findViewById(R.id.genre);
        artistView = findViewById(R.id.artist);
        albumView = findViewById(R.id.album);
        shareButton = findViewById(R.id.share);
        addToFavoriteView = findViewById(R.id.addToFavorite);
        removeFavoriteButton = findViewById(R.id.removeFavorite);

        removeFavoriteSep = findViewById(R.id.removeFavoriteSep);
        addToFavoriteSep = findViewById(R.id.addToFavoriteSep);
        genreSep = findViewById(R.id.sepGenre);

        renameView = findViewById(R.id.rename);
        deleteView = findViewById(R.id.delete);

        // Runs before the favorite check and before any listener is attached, so track, title and
        // filePath are filled in by the time a click can arrive.
        loadMediaInfo();

        // Show either "add to favorite" or "remove favorite", never both
        if (!isFavorite && !MyApp.getInstance().isLoading(mediaId))
        {
            // Reached only when the track is not a favorite and the app is not loading this id. A
            // track that is still loading gets the remove option even if it is not yet a favorite.
            removeFavoriteButton.setVisibility(View.GONE);
            removeFavoriteSep.setVisibility(View.GONE);
        }
        else
        {
            addToFavoriteView.setVisibility(View.GONE);
            addToFavoriteSep.setVisibility(View.GONE);
        }


        albumView.setOnClickListener(this);
        addToFavoriteView.setOnClickListener(this);
        removeFavoriteButton.setOnClickListener(this);
        renameView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        genreView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        closeButton.setTextColor(AppTheme.accentColor);

        // The open and info rows are only wired to this listener and have no field of their own.
        findViewById(R.id.open).setOnClickListener(this);

        findViewById(R.id.info).setOnClickListener(this);
    }

    /**
     * Loads the track's MediaStore row, copies its columns into fields, replaces track with a new
     * Track, and fills the title, art, artist, album, genre and detail labels. Each detail line is
     * also appended to buffer for the info dialog. If the query returns null or no row, nothing is
     * set and the views keep their layout defaults.
     */
    private void loadMediaInfo() {
        // mediaId must hold a decimal integer, because Integer.valueOf throws
        // NumberFormatException otherwise. The parsed value is then widened to long for the
        // content URI.
        long id = Integer.valueOf(mediaId);

        // For example, id 42 appends "/42" to the external audio URI, so the query matches that
        // single row.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

        // A null projection returns every column, so each getColumnIndex call below can find its
        // column.
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);

        if(cursor != null && cursor.moveToFirst()){
            title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            year = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
            // An empty or null year is shown as "?" rather than left blank.
            if (TextUtils.isEmpty(year)) year ="?";

            // Genre is looked up in the app-wide map keyed by mediaId, not read from the cursor.
            // It can be null, and that hides the genre row further down.
            genre = app.getTrackGenres().get(mediaId);

            dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
            duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

            Log.i("MenuActivity", "" + title);
            Log.i("MenuActivity", "" + album);
            Log.i("MenuActivity", "" + artist);
            Log.i("MenuActivity", "" + mimeType);
            Log.i("MenuActivity", "" + dateAdded);
            Log.i("MenuActivity", "" + year);
            Log.i("MenuActivity", "" + genre);
            Log.i("MenuActivity", "" + duration);
            Log.i("MenuActivity", "" + genre);

            // A fresh Track holding only type, title, artist, album, ids and path. It is what the
            // picture screen, the rename dialog and the favorite and navigation actions receive.
            track = new Track();
            track.setType(MediaType.MUSIC.name());

            track.setTitle(title);

            track.setArtist(artist);
            track.setAlbum(album);
            // The album id is read as a long but stored on the Track as a String, the form that
            // the album page and the art loader use.
            track.setAlbumId(String.valueOf(albumId));
            track.setArtistId(artistId);
            track.setId(mediaId);
            track.setPath(filePath);

            TextView titleView = findViewById(R.id.title);

            titleView.setTextColor(AppTheme.accentColor);

            titleView.setText(title);

            if ( TextUtils.isEmpty( mimeType ) )
                mimeType ="?";


            TextView mimeTypeView = findViewById(R.id.mimeType);

            // Each detail line is a formatted label, two spaces and the value. It is rendered as
            // HTML in its view and also added to buffer with a trailing <br>, so the info dialog
            // repeats the same lines in the same order: type, date added, size, year.
            String line = AppUtils.formatLabel(getString(R.string.type)) + "  " + mimeType;

            mimeTypeView.setText( Html.fromHtml(line) );
            buffer.append(line).append("<br>");

            TextView dateAddedView = findViewById(R.id.date_added);

            // MediaStore stores DATE_ADDED in seconds since the epoch. The raw value is passed to
            // formatDate unchanged, with a year-month-day pattern.
            line = AppUtils.formatLabel(getString(R.string.date_added)) + "  " + AppUtils.formatDate(dateAdded,
                    "yyyy-MM-dd");

            dateAddedView.setText( Html.fromHtml(line) );
            buffer.append(line).append("<br>");

            TextView sizeView = findViewById(R.id.size);

            line = AppUtils.formatLabel(getString(R.string.size)) + "  " + AppUtils.formatSize(size);

            sizeView.setText( Html.fromHtml(line) );
            buffer.append(line).append("<br>");

            // The year is written into the view whose id is resolution.
            TextView yearView = findViewById(R.id.resolution);

            line = AppUtils.formatLabel(getString(R.string.year)) + "  " + year;

            yearView.setText( Html.fromHtml(line) );
            buffer.append(line).append("<br>");

            ImageView artImage = findViewById(R.id.image);
            artImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the track field when the art is tapped, so the picture screen gets the
                    // Track built just above.
                    startActivity(new Intent(MenuMusicActivity.this, PictureActivity.class).putExtra("EXTRA_TRACK", track)
                            .putExtra("EXTRA_TYPE", MediaType.MUSIC));
                }
            });
            albumArtLoader.load(artist,String.valueOf(albumId), artImage);

            artistView.setText(artist);
            albumView.setText(album);

            // The genre label and its separator are hidden together when the genre is null or
            // empty.
            if (!TextUtils.isEmpty(genre))
            {
                genreView.setText(genre);
            }
            else
            {
                genreView.setVisibility(View.GONE);
                genreSep.setVisibility(View.GONE);
            }
        }
        // Closed whenever a cursor came back, including the case where it held no row.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Offers the track's file to any app that accepts audio through ACTION_SEND, with a file URI
     * built from filePath. If AppUtils.isIntentAvailable finds no receiver, a toast is shown
     * instead. The caller finishes the activity either way.
     */
    private void shareTrack()
    {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + filePath));

        if (AppUtils.isIntentAvailable(this,share))
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_music)));
        else
            Toast.makeText(this,R.string.cannot_share,Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a dialog for editing the title, file name, artist and album. The checkbox state is
     * saved under CHECKBOX_FILENAME whether the user confirms or cancels. The file name field
     * holds only the base name taken from currentFilename.
     */
    @Override
    protected void renameTrack(final String currentTitle, final String currentFilename) {

        Log.i("renameMedia()", "");

        final String baseName = AppUtils.getBaseName(currentFilename);
        View layout = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_title_filename_music,
                null);

        final EditText titleEdit = layout.findViewById(R.id.titleEdit);
        final EditText fileNameEdit = layout.findViewById(R.id.fileNameEdit);
        final EditText titleArtistEdit = layout.findViewById(R.id.titleArtistEdit);
        final EditText titleAlbumEdit = layout.findViewById(R.id.titleAlbumEdit);
        final CheckBox fileNameCheckbox = layout.findViewById(R.id.fileNameCheckbox);
        fileNameCheckbox.setChecked(AppUtils.getBoolean(this, "CHECKBOX_FILENAME", false));

        // While the checkbox is checked, the file name follows the title
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // While the box is checked, each edit to the title is copied into the file name
                // field.
                if (fileNameCheckbox.isChecked())
                    fileNameEdit.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        fileNameCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Checking the box locks the file name field. Unchecking it unlocks the
                        // field and puts back the original base name, dropping any mirrored title.
                        fileNameEdit.setEnabled(!isChecked);

                        if (!isChecked)
                            fileNameEdit.setText(baseName);

                    }
                });

        try
        {
            // The title watcher is already attached, so if the box is checked this also copies the
            // title into the file name field. The next line then sets it back to the base name.
            titleEdit.setText(currentTitle);
            fileNameEdit.setText(baseName);
            titleArtistEdit.setText(track.getArtist());
            titleAlbumEdit.setText(track.getAlbum());
            // An exception from any of these calls, such as a null title, artist or album, is
            // caught and ignored. The dialog still opens with the fields filled up to that point.
            titleEdit.setSelection(currentTitle.length());
            fileNameEdit.setSelection(baseName.length());
            titleArtistEdit.setSelection(track.getArtist().length());
            titleAlbumEdit.setSelection(track.getAlbum().length());
        }
        catch (Exception ex)
        {

        }

        final Activity activity = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.rename);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        try
                        {
                            AppUtils.setBoolean(activity, "CHECKBOX_FILENAME", fileNameCheckbox.isChecked());
                            String newTitle = titleEdit.getText().toString()
                                    .trim();

                            String newFilename = fileNameEdit.getText()
                                    .toString().trim();
                            String newArtist = titleArtistEdit.getText()
                                    .toString().trim();
                            String newAlbum = titleAlbumEdit.getText()
                                    .toString().trim();

                            // The file is renamed only when the trimmed name differs from the base
                            // name. For example, base "song" with "song " typed trims to "song"
                            // and keeps the file as it is.
                            boolean renameFile = !newFilename.equals(baseName);

                            // When updateMediaMusic returns true, the menu closes. When it returns
                            // false or an exception is thrown, a cannot-rename toast appears and
                            // the menu stays open.
                            if (MediaStoreDb.updateMediaMusic(activity, mediaType, mediaId,
                                    newTitle, newFilename, currentFilename,
                                    renameFile, newArtist, newAlbum))
                                finish();
                            else
                                Toast.makeText(activity,
                                        R.string.cannot_rename_file,
                                        Toast.LENGTH_SHORT).show();

                        } catch (Exception ex) {
                            Toast.makeText(activity,
                                    R.string.cannot_rename_file,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.setBoolean(activity,"CHECKBOX_FILENAME",fileNameCheckbox.isChecked());
                        dialog.cancel();
                    }
                });

        builder.setView(layout);
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches each option by view id. Navigation, share and favorite actions finish the
        // menu afterwards, while rename, delete and info leave it open for their own dialogs.
        switch (view.getId())
        {
            case R.id.rename:
                // Passes the full file path. renameTrack takes the base name from it.
                renameTrack(title, filePath);
                break;
            case R.id.delete:
                confirmDeleteTrack(title, filePath);
                break;

            case R.id.close:
                finish();
                break;
            case R.id.artist:
                // A placeholder Track describes the artist page. Its id and title are the artist
                // id and name taken from the loaded track.
                Track artistPage = new Track();

                artistPage.setId(track.getArtistId());
                artistPage.setTitle(track.getArtist());

                artistPage.setArtist(track.getArtist());
                artistPage.setArtistId(track.getArtistId());

                openWindow(MediaCategories.MediaCategory.MEDIA_ARTIST, artistPage);

                finish();
                break;

            case R.id.album:
                // The same pattern for the album page, using the album id and name.
                Track albumPage = new Track();

                albumPage.setId(track.getAlbumId());
                albumPage.setTitle(track.getAlbum());

                albumPage.setAlbum(track.getAlbum());
                albumPage.setAlbumId(track.getAlbumId());

                openWindow(MediaCategories.MediaCategory.MEDIA_ALBUM, albumPage);
                finish();
                break;

            case R.id.genre:
                // The genre page is keyed by its title. The id is set to an empty string because
                // no genre id is loaded here.
                Track genrePage = new Track();

                genrePage.setTitle(genre);
                genrePage.setId("");

                openWindow(MediaCategories.MediaCategory.MEDIA_GENRE, genrePage);
                finish();
                break;
            case R.id.share:
                shareTrack();

                finish();
                break;
            case R.id.addToFavorite:
                startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", track));
                finish();
                break;
            case R.id.removeFavorite:
                // Removes this media id from the playlist given by playlistName, as type MUSIC.
                MediaStoreDb.removeFavorite(this, mediaId ,playlistName, MediaType.MUSIC.name());
                finish();
                break;
            case R.id.open:
                showMessageAndFinish(filePath);
                break;
            case R.id.info:
                // The info dialog receives the HTML detail lines that loadMediaInfo collected in
                // buffer.
                showFileInfo(title, filePath, buffer.toString());
                break;
        }

    }
}
