// A small replacement for the library PhotoSelector, written from the app's callers: a grid of the
// media store's images; tapping selects up to "key_max" of them ("select_pic" comes preselected) and
// OK returns the selection as a Serializable list of PhotoModel under "photos".
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the media store's image paths, newest first, in a three-column grid of square cells a
 * third of the screen wide. A tap toggles a path in the selection, which starts from the intent's
 * "select_pic" list and is capped by "key_max" (default 1); when the selection is full, a tap only
 * shows a toast. Each change redraws the grid and the button's count, such as OK (2/3). OK returns
 * the paths as PhotoModels under "photos".
 */
public class PhotoSelectorActivity extends Activity {
    private static final int COLUMNS = 3;
    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int max;
    private int cellSize;
    private Button okButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("key_max", 1);
        ArrayList<String> preselected = getIntent().getStringArrayListExtra("select_pic");
        if (preselected != null) {
            selected.addAll(preselected);
        }
        loadImagePaths();
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoModel> photos = new ArrayList<>();
                for (String path : selected) {
                    photos.add(new PhotoModel(path));
                }
                setResult(RESULT_OK, new Intent().putExtra("photos", photos));
                finish();
            }
        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(PhotoSelectorActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                String path = paths.get(position);
                cell.setImageBitmap(decodeThumbnail(path));
                boolean isSelected = selected.contains(path);
                int border = isSelected ? cellSize / 16 : 0;
                cell.setPadding(border, border, border, border);
                cell.setBackgroundColor(isSelected ? 0xff3399ff : 0);
                return cell;
            }
        };

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(okButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateOkText();
    }

    private void loadImagePaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < max) {
            selected.add(path);
        } else {
            Toast.makeText(this, "At most " + max + " pictures", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        updateOkText();
    }

    private void updateOkText() {
        okButton.setText("OK (" + selected.size() + "/" + max + ")");
    }

    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved size still covers a cell: a 4000x3000 photo with
        // 360-pixel cells stops at 8 and decodes to 500x375.
        while (options.outWidth / (sample * 2) >= cellSize && options.outHeight / (sample * 2) >= cellSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
