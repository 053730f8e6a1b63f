package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.config.Configs;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 录音文件: the recordings RecordUtils saved in Configs.RECORDER_DIR, newest first, opened from
 * the mine tab or the saved-recording notification (extra Type="Record"). A tap plays the file in
 * an audio app.
 */
public class FileManageActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private List<File> recordFiles = new ArrayList<>();
    private RecordAdapter adapter;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_file_manage);
        setTitle2("录音文件");
        listView = (ListView) findViewById(R.id.lv_file_manage);
        emptyView = (TextView) findViewById(R.id.tv_file_manage_empty);
    }

    @Override
    protected void initViews() {
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(recordFiles.get(position)), "audio/amr");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AndroidUtils.showToast(FileManageActivity.this, "没有可以播放录音的应用");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRecords();
    }

    private void loadRecords() {
        recordFiles.clear();
        File[] files = new File(Configs.RECORDER_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".amr")) {
                    recordFiles.add(file);
                }
            }
            Collections.sort(recordFiles, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(recordFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return recordFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_file_manage, parent, false);
            }
            File file = recordFiles.get(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_file_manage_name);
            TextView infoText = (TextView) convertView.findViewById(R.id.tv_file_manage_info);
            nameText.setText(file.getName());
            infoText.setText(DateUtils.formatDate(file.lastModified()) + "  " + AndroidUtils.formatSize(file.length()));
            return convertView;
        }
    }
}
