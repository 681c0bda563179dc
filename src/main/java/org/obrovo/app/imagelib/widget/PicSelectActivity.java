/*
 * Lets the user pick device images from a grid. onCreate queries the media store for image file
 * paths, then shows them through PicAdapter. Each tap on a cell toggles that path in the picked
 * list and refreshes the grid and the done button. The done button finishes with the picked paths
 * wrapped as ImageBean; back finishes with no data.
 */
package org.obrovo.app.imagelib.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.obrovo.app.imagelib.R;
import org.obrovo.app.imagelib.entity.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择: shows the device's images (newest first) in a grid, the user ticks some, and "完成"
 * returns them in the order ticked as an ArrayList of ImageBean under the "images" extra, with
 * RESULT_OK. Back returns RESULT_CANCELED.
 */
public class PicSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled once in onCreate, newest modified first. Grid positions index into it.
     */
    private final List<String> paths = new ArrayList<String>();

    /**
     * Ticked paths in the order they were ticked. Membership drives each checkbox.
     */
    private final List<String> picked = new ArrayList<String>();

    private TextView complete;

    private PicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_picture_selection);
        findViewById(R.id.back).setOnClickListener(this);
        complete = (TextView) findViewById(R.id.complete);
        complete.setOnClickListener(this);
        // Runs on the UI thread and before the adapter is created, so the first count is already
        // complete.
        loadImages();
        GridView grid = (GridView) findViewById(R.id.child_grid);
        adapter = new PicAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        updateComplete();
    }

    private void loadImages() {
        // Only the DATA column is requested, so column 0 is the file path. A null cursor leaves
        // the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void updateComplete() {
        complete.setText("完成(" + picked.size() + ")");
        // Disabled while nothing is picked.
        complete.setEnabled(!picked.isEmpty());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        // remove returns false when the path is absent, so the first tap adds it and the next
        // removes it. Taps on A, B, A leave [B].
        if (!picked.remove(path)) {
            picked.add(path);
        }
        // Refreshes the whole grid so the checkboxes are redrawn.
        adapter.notifyDataSetChanged();
        updateComplete();
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, such as back, cancels.
        if (v.getId() == R.id.complete) {
            ArrayList<ImageBean> images = new ArrayList<ImageBean>();
            for (String path : picked) {
                images.add(new ImageBean(path));
            }
            Intent data = new Intent();
            // ImageBean is Serializable, so the list is stored as a Serializable extra.
            data.putExtra("images", images);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private class PicAdapter extends BaseAdapter {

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
            if (convertView == null) {
                // A cell is inflated only when there is no recycled one to reuse.
                convertView = LayoutInflater.from(PicSelectActivity.this).inflate(R.layout.the_picture_selection_item, parent, false);
            }
            String path = paths.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.child_image));
            ((CheckBox) convertView.findViewById(R.id.child_checkbox)).setChecked(picked.contains(path));
            return convertView;
        }
    }
}
