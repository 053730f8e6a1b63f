package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 截屏相册: the screenshots ScreenCapture saved, newest first. A tap opens ShowPictureActivity on
 * that picture, where the others can be paged through, shared or deleted; the grid is read again
 * on every resume, so deletions show at once.
 */
public class GalleryActivity extends BaseActivity {
    private GridView gridView;
    private TextView emptyView;
    private ArrayList<String> pathList = new ArrayList<>();
    private GalleryAdapter adapter;

    /**
     * The folder and the name pattern (yyyy_MM_dd_hh_mm_ss.png) of ScreenCapture, so other
     * pictures in the same folder are left out.
     */
    private static String getCaptureDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
    }

    private static final String CAPTURE_NAME_PATTERN = "\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.png";

    @Override
    protected void initData() {
        addContentView(R.layout.activity_gallery);
        setTitle2("截屏相册");
        gridView = (GridView) findViewById(R.id.gv_gallery);
        emptyView = (TextView) findViewById(R.id.tv_gallery_empty);
    }

    @Override
    protected void initViews() {
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(GalleryActivity.this, ShowPictureActivity.class);
                intent.putStringArrayListExtra("path_list", new ArrayList<>(pathList));
                intent.putExtra("STATE_POSITION", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCaptures();
    }

    private void loadCaptures() {
        pathList.clear();
        File[] files = new File(getCaptureDirectory()).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (file.isFile() && file.getName().matches(CAPTURE_NAME_PATTERN)) {
                    pathList.add(file.getAbsolutePath());
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(pathList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public Object getItem(int position) {
            return pathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_gallery, parent, false);
            }
            Glide.with(GalleryActivity.this).load(new File(pathList.get(position))).centerCrop()
                    .into((ImageView) convertView);
            return convertView;
        }
    }
}
