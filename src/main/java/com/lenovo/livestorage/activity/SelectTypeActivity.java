/*
 * Shows a grid of upload categories. Tapping one starts SelectUploadActivity with the matching tab
 * index in its extras, then closes this screen; the cancel image just closes it. Grid positions 0
 * to 4 map, in order, to photo, music, video, document and other files.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.SelectUploadAdapter;

/**
 * 手动上传首页
 */
public class SelectTypeActivity extends BaseActivity {

	private GridView myGrid;
	private ImageView cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttype);
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		myGrid = (GridView)findViewById(R.id.select_upload_grid);
		myGrid.setAdapter(new SelectUploadAdapter(this));
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position outside 0 to 4 falls to default and leaves the bundle without
				// TAB_INDEX_KEY, so SelectUploadActivity finishes immediately in its onCreate.
				Intent intent = new Intent(SelectTypeActivity.this,SelectUploadActivity.class);
				Bundle mode = new Bundle();
				switch (position) {
				case 0:{   //图片
					mode.putInt(SelectUploadActivity.TAB_INDEX_KEY, SelectUploadActivity.TAB_INDEX_PHOTO);
					break;
				}
				case 1:{  //音乐
					mode.putInt(SelectUploadActivity.TAB_INDEX_KEY, SelectUploadActivity.TAB_INDEX_MUSIC);
					break;
				}
				case 2:{  //视频
					mode.putInt(SelectUploadActivity.TAB_INDEX_KEY, SelectUploadActivity.TAB_INDEX_VIDEO);
					break;
				}
				case 3:{  //文档
					mode.putInt(SelectUploadActivity.TAB_INDEX_KEY, SelectUploadActivity.TAB_INDEX_DOCUMENT);
					break;
				}
				case 4:{  //其他
					mode.putInt(SelectUploadActivity.TAB_INDEX_KEY, SelectUploadActivity.TAB_INDEX_OTHER_FILES);
					break;
				}
				default:
					break;
				}
				intent.putExtras(mode);
				startActivity(intent);
				// Finishing here takes this chooser off the back stack, so leaving the upload
				// screen does not return to it.
				finish();

			}
		});
		cancel = (ImageView)findViewById(R.id.select_upload_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
